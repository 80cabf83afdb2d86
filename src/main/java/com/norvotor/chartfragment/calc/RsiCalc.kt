/*
 * Holds state only: a period of 14, gain and loss SmaCalc windows sized to it, the last value and
 * the previous gain and loss. The init block runs after the field initializers, so prevGain and
 * prevLoss end as NaN rather than 0.0.
 */
package com.norvotor.chartfragment.calc

class RsiCalc {
    var period = 14
    var lastValue = Double.NaN
    var isFirst = true
    val gainSma: SmaCalc = SmaCalc(period)
    val lossSma: SmaCalc = SmaCalc(period)
    var initialized = false
    var prevGain = 0.0
    var prevLoss = 0.0
    init {
        period = period
        gainSma.resetWithPeriod(period)
        lossSma.resetWithPeriod(period)
        lastValue = Double.NaN
        initialized = false
        isFirst = true
        prevGain = Double.NaN
        prevLoss = Double.NaN
    }
}
