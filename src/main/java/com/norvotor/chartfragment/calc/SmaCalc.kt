/*
 * Keeps a running sum of a fixed window so each new value updates the simple moving average in
 * constant time. Every add, push, reset and period change goes through addValue or
 * resetWithPeriod, and average yields NaN until the window is full.
 */
package com.norvotor.chartfragment.calc

/**
 * Stores the sum of the last [period] values for a greater efficiency in the calculation
 * of SMA.
 *
 */
open class SmaCalc (period:Int) : LastNCalc(period), XmaCalc {

    var sum = 0.0

    final override fun average(): Double = sumIfFull() / period
    final override fun addAndGetAverage(value: Double): Double = addValue(value).average()
    override fun add(value: Double): XmaCalc = addValue(value)
    override fun reset(period: Int): XmaCalc = resetWithPeriod(period)

    override fun push(value: Double) {addValue(value)}
    override fun setPeriod(period: Int): LastNCalc = resetWithPeriod(period)

    fun sumIfFull():Double = if (isFull) sum else Double.NaN

    open fun addValue(value: Double) = this.also {
        if (!value.isNaN()) {
            val c=count
            val p=period
            if (c < p) {
                sum += value
                buffer[count++] = value
            } else {
                // E.g. period 3, buffer [1,2,3], head 0, sum 6: adding 4 gives sum 9, buffer
                // [4,2,3], head 1.
                sum += value - buffer[head]
                buffer[head] = value
                head = (head+1) % p
            }
        }
    }

    open fun resetWithPeriod(period:Int) = this.also {
        initPeriod(period)
        sum = 0.0}
}
