/*
 * Adds indexed reads over LastNCalc's ring buffer, where index 0 is the newest value and period -
 * 1 the oldest; any index is NaN until the buffer is full or when out of range.
 */
package com.norvotor.chartfragment.calc

class HistCalc(period: Int) : LastNCalc(period) {
    fun valueAt(index: Int): Double {
        return if (!isFull || index < 0 || index >= period) Double.NaN
        else {
            buffer[(head + period - index - 1) % period]
        }
    }
}
