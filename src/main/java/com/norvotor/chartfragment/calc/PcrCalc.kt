/*
 * Holds two HiLoCalc windows of length 1 for highs and lows, with no logic here.
 */
package com.norvotor.chartfragment.calc

class PcrCalc {
    val highTracker = HiLoCalc(1)
    val lowTracker = HiLoCalc(1)
}
