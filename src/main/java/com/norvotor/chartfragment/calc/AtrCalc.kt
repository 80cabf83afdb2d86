/*
 * Keeps a running SmaCalc and the last close as open, mutable state, with period 1 and a close of
 * 0.0 to start.
 */
package com.norvotor.chartfragment.calc

open class AtrCalc {
    /**
     * Holds state only.
     */
    var sma: SmaCalc = SmaCalc(1)
    var previousClose = 0.0

}
