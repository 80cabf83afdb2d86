package com.norvotor.chartfragment.render

/**
 * Calculation config whose period is fixed at construction and cannot change afterwards.
 */
abstract class `RenderConfig$CalcWithPeriod`(val period: Int) : Render.CalcConfig() {
}
