package com.norvotor.chartfragment.calc

/**
 *  RocCalcで使用
 */
open class MomCalc(val percent: Boolean) {
    /**
     * Holds state only. The history window starts at one value, matching period 1.
     */
    val history = HistCalc(1)
    var period = 1
    var lastValue = Double.NaN
}
