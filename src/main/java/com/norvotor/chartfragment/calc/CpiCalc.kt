/*
 * Bundles state only: high and low histories, a WmaCalc and three periods, all starting at 1.
 */
package com.norvotor.chartfragment.calc

class CpiCalc {
    var count = 0
    val highHist = HistCalc(1)
    val lowHist = HistCalc(1)
    val weightedMa = WmaCalc(1)
    var periodOne = 1
    var periodTwo = 1
    var periodThree = 1
}
