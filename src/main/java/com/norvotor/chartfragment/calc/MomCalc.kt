package com.norvotor.chartfragment.calc

/**
 *  RocCalcで使用
 *  difference: true gives momentum as a plain difference, false as a rate of change in percent.
 */
open class MomCalc(val difference: Boolean) {
    /**
     * Holds state only. The history window starts at one value, matching period 1.
     */
    val history = HistCalc(1)
    var period = 1
    var lastValue = Double.NaN
}
