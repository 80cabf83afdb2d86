package com.norvotor.chartfragment.calc

/**
 * All five helpers start with period 1 and no values.
 */
class TdReiCalc( ) {
    val hist1 =HistCalc(1)
    val hist2 =HistCalc(1)
    val hist3 =HistCalc(1)
    val sma1 = SmaCalc(1)
    val sma2 = SmaCalc(1)
}
