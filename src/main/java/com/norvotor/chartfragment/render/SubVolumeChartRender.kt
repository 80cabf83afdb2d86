/*
 * Chart render that, after the base chart's prepare, places its own published dataSet into the
 * prep context so later steps work from it. Drawing is left to the base chart.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

abstract class SubVolumeChartRender(modelKey: String) : RenderChart(modelKey) {


    override fun draw(drawContext: DrawContext) {
        super.draw(drawContext)

        val plotConfig = (plotConfigs as PlotConfigs)
    }

    override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)

        val plotConfig = (plotConfigs as PlotConfigs)

        prepContext.dataSet = dataSet
}

    // Support Types

    abstract class PlotConfigs : RenderChart.PlotConfigs() {
    }

}
