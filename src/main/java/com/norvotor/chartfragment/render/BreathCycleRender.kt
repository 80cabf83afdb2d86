/*
 * Adds a BreathCyclePlotter on top of the volume chart from SubVolumeChartRender. The parent
 * prepares and draws first, and then the plotter runs with breathCycleConfig from this class's
 * PlotConfigs.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.plotter.BreathCyclePlotter
import com.norvotor.chartfragment.plotter.VolumePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

class BreathCycleRender(name: String) : SubVolumeChartRender(name) {

    class PlotConfigs : SubVolumeChartRender.PlotConfigs() {
        lateinit var breathCycleConfig: BreathCyclePlotter.Config
    }

    val breathCyclePlotter : BreathCyclePlotter

    init {
        VolumePlotter()
        breathCyclePlotter = BreathCyclePlotter()
    }

    override fun draw(drawContext: DrawContext) {
        super.draw(drawContext)
        breathCyclePlotter.draw(drawContext, (plotConfigs as PlotConfigs).breathCycleConfig)
    }

    /**
     * The line color comes from the breath-cycle style, so this throws if breathCycleConfig was
     * never set.
     */
    override fun getLineColor(): Int {
        return (plotConfigs as PlotConfigs).breathCycleConfig.style.color
    }

    override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)
        // The data set is put on the context after the parent prepares and before the plotter
        // reads it.
        prepContext.dataSet = dataSet
        breathCyclePlotter.prepare(prepContext, (plotConfigs as PlotConfigs).breathCycleConfig)
    }
}
