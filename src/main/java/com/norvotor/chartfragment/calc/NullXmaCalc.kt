/*
 * Implements XmaCalc with no state: add and reset are ignored and return this, averages are NaN,
 * and period and count are 0. buffer is one shared empty array, which EmaCalc also returns when it
 * keeps no history.
 */
package com.norvotor.chartfragment.calc

object NullXmaCalc : XmaCalc {
    val EMPTY = DoubleArray(0)
    val EMPTY_VALUES: DoubleArray = EMPTY
    override fun add(dynamicValue: Double): XmaCalc {
        // Nothing to do
        return this
    }
    override val buffer: DoubleArray get() = EMPTY_VALUES
    override fun reset(period: Int): XmaCalc {
        // Nothing to do
        return this
    }
    override fun average(): Double = Double.NaN
    override val period: Int
        get() = 0
    override fun addAndGetAverage(dynamicValue: Double): Double {
        // Nothing to do
        return Double.NaN
    }
    override val count: Int
        get() = 0

}
