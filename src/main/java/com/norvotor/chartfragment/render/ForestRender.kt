/*
 * Layers a forest plot over the base chart: prepare and draw each run the parent step first and
 * then pass the same context to the forest plotter. The forest plot's configured color also serves
 * as the line color.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.plotter.SimpleForestPlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

class ForestRender(name: String) : RenderChart(name) {
    private val forestPlotter = SimpleForestPlotter()

    open class PlotConfigs : RenderChart.PlotConfigs() {
        lateinit var forestConfig: SimpleForestPlotter.Config
    }

    override fun draw(drawContext: DrawContext) {
        super.draw(drawContext)
        val forestConfig = (plotConfigs as PlotConfigs).forestConfig
        forestPlotter.draw(drawContext, forestConfig)
    }

    override fun getLineColor(): Int {
        val heightConfig = (plotConfigs as PlotConfigs).forestConfig.color
        return heightConfig
    }

    override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)
        // Set after the parent prepare and before the plotter's prepare, which receives this
        // context.
        prepContext.dataSet = dataSet

        val forestConfig = (plotConfigs as PlotConfigs).forestConfig
        forestPlotter.prepare(prepContext, forestConfig)
    }
}
