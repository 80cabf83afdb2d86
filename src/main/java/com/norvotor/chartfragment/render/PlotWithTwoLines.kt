package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.plotter.LinePlotter

/**
 * secondLineConfig, like lineConfig, must be assigned before it is read.
 */
abstract class `RenderConfig$PlotWithTwoLines` : `RenderConfig$PlotWithOneLine`() {
    lateinit var secondLineConfig: LinePlotter.Config
}
