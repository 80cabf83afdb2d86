/*
 * Tracks the highest and lowest of the last period values on LastNCalc's ring buffer. While
 * filling, it widens the extremes with each value. Once full, it folds the new value in and
 * rescans the buffer only when the value pushed out was an extreme. push and setPeriod are
 * redirected here, so calls through the base class keep the extremes in step.
 */
package com.norvotor.chartfragment.calc

import kotlin.math.max
import kotlin.math.min

class HiLoCalc(period: Int) : LastNCalc(period) {
    var highest = 0.0
    var lowest = 0.0
    override fun push(value: Double) {
        addValue(value)
    }

    override fun setPeriod(period: Int): LastNCalc {
        resetWithPeriod(period)
        return this
    }

    fun addValue(value: Double) {
        if (value.isNaN()) return
        if (count < period) {
            if (count == 0) {
                highest = value
                lowest = value
            } else {
                highest = max(highest, value)
                lowest = min(lowest, value)
            }
            buffer[count] = value
            count++
        } else {
            highest = max(highest, value)
            lowest = min(lowest, value)
            val outgoing = buffer[head]
            buffer[head] = value
            head = (head + 1) % period
            // Example: with period 3, buffer [6,9,4] and head 1, pushing 2 evicts 9, which equals
            // highest, so a rescan of [6,2,4] gives 6, while lowest becomes 2.
            if (outgoing >= highest) {
                highest = if (buffer.isEmpty()) Double.NaN else buffer[0]
                for (i in 1 until buffer.size) {
                    highest = max(highest, buffer[i])
                }
            }
            if (outgoing <= lowest) {
                lowest = if (buffer.isEmpty()) Double.NaN else buffer[0]
                for (i in 1 until buffer.size) {
                    lowest = min(lowest, buffer[i])
                }
            }
        }
    }

    /**
     * Both read NaN until period values have been added.
     */
    val highestValue: Double get() = if (isFull) highest else Double.NaN
    val lowestValue: Double get() = if (isFull) lowest else Double.NaN
    fun resetWithPeriod(period: Int) {
        initPeriod(period)
        // NaN extremes are replaced outright by the next value, which takes the count == 0 branch.
        highest = Double.NaN
        lowest = Double.NaN
    }
}
