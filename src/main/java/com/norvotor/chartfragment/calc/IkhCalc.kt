/*
 * Holds state only: high and low windows of 9, 26 and 52 values in pairs, plus five result fields
 * starting at NaN.
 */
package com.norvotor.chartfragment.calc

class IkhCalc {
    val tenkanHigh = HiLoCalc(9)
    val tenkanLow = HiLoCalc(9)
    val kijunHigh = HiLoCalc(26)
    val kijunLow = HiLoCalc(26)
    val senkouHigh = HiLoCalc(52)
    val senkouLow = HiLoCalc(52)
    var tenkan = Double.NaN
    var kijun = Double.NaN
    var senkouSpanA = Double.NaN
    var senkouSpanB = Double.NaN
    var chikouSpan = Double.NaN
}
