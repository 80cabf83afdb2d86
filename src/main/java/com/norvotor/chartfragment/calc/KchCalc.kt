/*
 * Holds state only: a float multiplier of 1.0, an SmaCalc, an EmaCalc of period 1 with no history,
 * and a last value of NaN.
 */
package com.norvotor.chartfragment.calc

class KchCalc {
    var multiplier = 1.0f
    val sma = SmaCalc(1)
    val ema = EmaCalc(false, 1, 6)
    var lastValue = Double.NaN

    init {
        multiplier = multiplier
        sma.resetWithPeriod(1)
        ema.initPeriod(1)
        lastValue = Double.NaN
    }
}
