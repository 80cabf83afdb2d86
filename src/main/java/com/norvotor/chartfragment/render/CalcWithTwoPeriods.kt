package com.norvotor.chartfragment.render

/**
 * Adds a second period that can be changed and defaults to 0.
 */
abstract class `RenderConfig$CalcWithTwoPeriods`(period: Int) : `RenderConfig$CalcWithPeriod`(period) {
    var secondPeriod = 0
}
