package com.norvotor.chartfragment.calc

/**
 * Periods start at 1 and previousClose at NaN, meaning no previous close yet.
 */
class UosCalc( ) {
    var period1 = 1
    var period2 = 1
    var period3 = 1
    var previousClose = Double.NaN
    val sma1 = SmaCalc(1)
    val sma2 = SmaCalc(1)
    val sma3 = SmaCalc(1)
    val sma4 = SmaCalc(1)
    val sma5 = SmaCalc(1)
    val sma6 = SmaCalc(1)
}
