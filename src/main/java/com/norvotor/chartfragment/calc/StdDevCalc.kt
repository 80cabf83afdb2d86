/*
 * Adds a population standard deviation to the running-sum SMA over the same window. stdDev returns
 * NaN until count reaches period, then sums squared deviations from average() over every buffer
 * slot and divides by period. addAndNotify adds a value and passes both results to a callback.
 */
package com.norvotor.chartfragment.calc

import kotlin.math.pow
import kotlin.math.sqrt

/**
 * [SmaCalc] that can also compute the standard deviation of the values in its window.
 *
 */
class StdDevCalc(period:Int) : SmaCalc(period) {

    override fun add(value: Double): XmaCalc = this.also {super.addValue(value)}
    override fun reset(period: Int): XmaCalc = this.also {super.resetWithPeriod(period)}
    override fun push(value: Double) {super.addValue(value)}
    override fun setPeriod(period: Int): LastNCalc {super.resetWithPeriod(period); return this}
    override fun resetWithPeriod(period: Int): SmaCalc = this.also {super.resetWithPeriod(period)}
    override fun addValue(value: Double): SmaCalc = this.also {super.addValue(value)}

    fun accumulate(value:Double) { super.addValue(value) }

    fun stdDev() : Double = if (count<period) {
        Double.NaN
    } else {
        val avg = average()
        var variance = if (count<period) {Double.NaN} else {0.0}
        if (count >= period) {
            for (o in buffer) {variance += (o - avg).pow(2)}
        }
        // E.g. window 1, 2, 3: mean 2, squared deviations sum to 2, sqrt(2/3) ≈ 0.816.
        sqrt(variance/period)
    }

    fun addAndNotify(value: Double, notify:(sma:Double,dev:Double)-> Unit) {
        super.addValue(value)
        notify(this.average(), this.stdDev())}

    fun restart(period:Int) { super.resetWithPeriod(period) }

}
