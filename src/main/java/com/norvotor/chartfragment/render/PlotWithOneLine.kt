package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.plotter.LinePlotter

/**
 * lineConfig must be assigned before it is read, or access throws.
 */
abstract class `RenderConfig$PlotWithOneLine` : Render.PlotConfigs() {
    lateinit var lineConfig: LinePlotter.Config
}
