package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.plotter.LinePlotter

/**
 * Config base classes shared by several renders.
 */
object RenderConfig {

    /**
     * Calculation config whose period is fixed at construction and cannot change afterwards.
     */
    abstract class CalcWithPeriod(val period: Int) : Render.CalcConfig() {
    }

    /**
     * Adds a second period that can be changed and defaults to 0.
     */
    abstract class CalcWithTwoPeriods(period: Int) : CalcWithPeriod(period) {
        var secondPeriod = 0
    }

    /**
     * lineConfig must be assigned before it is read, or access throws.
     */
    abstract class PlotWithOneLine : Render.PlotConfigs() {
        lateinit var lineConfig: LinePlotter.Config
    }

    /**
     * secondLineConfig, like lineConfig, must be assigned before it is read.
     */
    abstract class PlotWithTwoLines : PlotWithOneLine() {
        lateinit var secondLineConfig: LinePlotter.Config
    }
}
