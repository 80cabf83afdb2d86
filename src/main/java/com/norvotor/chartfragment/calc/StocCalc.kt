/*
 * Holds state for a high/low range with K and D smoothing SMAs and the latest raw, K and D values;
 * configure resets every window and clears those values to NaN, and init applies 14, 3, 1.
 */
package com.norvotor.chartfragment.calc

class StocCalc() {

    var slow = false
    val highCalc = HiLoCalc(14)
    val lowCalc = HiLoCalc(14)
    val kSma =SmaCalc(3)
    val dSma = SmaCalc(1)
    var kValue =Double.NaN
    var dValue =Double.NaN
    var rawValue =Double.NaN

    init{configure(14,3,1,slow)}

    fun configure(highLowPeriod:Int, kSmaPeriod:Int, dSmaPeriod:Int, slow:Boolean) {
        this.slow=slow
        highCalc.resetWithPeriod(highLowPeriod)
        lowCalc.resetWithPeriod(highLowPeriod)
        kSma.resetWithPeriod(kSmaPeriod)
        dSma.resetWithPeriod(dSmaPeriod)
        rawValue = Double.NaN
        kValue= Double.NaN
        dValue= Double.NaN
    }
}
