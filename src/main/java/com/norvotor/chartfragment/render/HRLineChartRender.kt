/*
 * Adds a horizontal-line plot on top of the volume sub-chart: prepare and draw each run the parent
 * step first and then pass the same context to the line plotter. The line color comes from that
 * plotter's style.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.plotter.HRLinePlotter
import com.norvotor.chartfragment.plotter.VolumePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

class HRLineChartRender(name: String) : SubVolumeChartRender(name) {
    open class PlotConfigs : SubVolumeChartRender.PlotConfigs() {
        lateinit var hrLineConfig: HRLinePlotter.Config
    }

    private val volumePlotter: VolumePlotter = VolumePlotter()
    private val hrLinePlotter = HRLinePlotter()

    override fun draw(drawContext: DrawContext) {
        super.draw(drawContext)
        val hrLineConfig = (plotConfigs as PlotConfigs).hrLineConfig
        hrLinePlotter.draw(drawContext, hrLineConfig)
    }

    override fun getLineColor(): Int {
        // Casts on every call, so it throws if plotConfigs is not this class's PlotConfigs or if
        // hrLineConfig was never set.
        val heightConfig = (plotConfigs as PlotConfigs).hrLineConfig.style.color
        return heightConfig
    }

    override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)
        prepContext.dataSet = dataSet

        val hrLineConfig = (plotConfigs as PlotConfigs).hrLineConfig
        hrLinePlotter.prepare(prepContext, hrLineConfig)
    }
}
