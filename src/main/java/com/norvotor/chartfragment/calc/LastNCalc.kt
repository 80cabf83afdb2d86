/*
 * Keeps the last period values in a fixed ring buffer. It first fills slots in order, then
 * overwrites the slot at head and advances head, so once full, head marks the oldest value. NaN
 * values are dropped. Subclasses read and write buffer, count and head directly.
 */
package com.norvotor.chartfragment.calc

open class LastNCalc(period: Int) {
    var period = 0
    var buffer = DoubleArray(0)
    var count = 0
    var head = 0
    init {
        initPeriod(period)
    }

    open fun setPeriod(period: Int): LastNCalc {
        initPeriod(period)
        return this
    }



    open fun push(value: Double) {
        if(value.isNaN()) return
        if (count < period) {
            buffer[count] = value
            count++
        } else {
            buffer[head] = value
            head = (head + 1) % period
        }
    }
    fun initPeriod(period: Int) {
        if (period < 1) {
            throw IllegalArgumentException("LastNCalc: invalid period")
        }
        this.period = period
        count = 0
        head = 0
        // The array is reallocated only when its size changes; old values may remain, but with
        // count at 0 they are overwritten before the buffer counts as full.
        if(buffer.size != period) {
            buffer = DoubleArray(period)
        }
    }

    val isFull: Boolean get() = period > 0 && count == period
}
