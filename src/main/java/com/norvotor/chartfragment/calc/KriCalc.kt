/*
 * Holds an SmaCalc of period 1 and a positiveKri flag fixed at construction, with no logic here.
 */
package com.norvotor.chartfragment.calc

class KriCalc(val positiveKri: Boolean) {
    val sma = SmaCalc(1)
}
