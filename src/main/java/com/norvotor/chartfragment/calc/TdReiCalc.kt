/*
 * Bundles high, low and close histories and two SMAs, each sized 1.
 */
package com.norvotor.chartfragment.calc

class TdReiCalc( ) {
    val highHistory =HistCalc(1)
    val lowHistory =HistCalc(1)
    val closeHistory =HistCalc(1)
    val sma1 = SmaCalc(1)
    val sma2 = SmaCalc(1)
}
