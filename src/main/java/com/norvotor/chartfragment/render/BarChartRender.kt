/*
 * Draws bars on top of the volume chart that SubVolumeChartRender prepares and draws. The bar
 * styles come from barConfig, which must be assigned on this class's PlotConfigs.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.plotter.BarPlotter
import com.norvotor.chartfragment.plotter.VolumePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

class BarChartRender(name: String) : SubVolumeChartRender(name) {

    open class PlotConfigs : SubVolumeChartRender.PlotConfigs() {
        lateinit var barConfig: BarPlotter.Config
    }

    val barPlotter :BarPlotter

    init {
        VolumePlotter()
        barPlotter = BarPlotter()
    }
    /**
     * plotConfigs is cast on every access, so this throws if plotConfigs has another type or
     * barConfig was never assigned.
     */
    val barConfig: BarPlotter.Config get() = (plotConfigs as PlotConfigs).barConfig

    override fun draw(drawContext: DrawContext) {
        super.draw(drawContext)
        barPlotter.draw(drawContext, barConfig)
    }

    /**
     * When Dict.isEnglish is true the up-bar color is used, and otherwise the down-bar color.
     */
    override fun getLineColor(): Int =
            if (Dict.isEnglish) barConfig.upBarStyle.color else barConfig.downBarStyle.color

    /**
     * Compact mode and a non-empty data set both return getValueTextAt. Only a non-compact, empty
     * data set gives Dict.empty().
     */
    override fun getValueText(compact: Boolean, index: Int, count: Int): String {
        return when {
            compact -> getValueTextAt(index, count)
            dataSet.size > 0 -> {
                dataSet.getPoint(index)
                getValueTextAt(index, count)
            }
            else -> Dict.empty()
        }
    }

    override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)
        // The data set is put on the context after the parent prepares and before the bar plotter
        // does.
        prepContext.dataSet = dataSet
        barPlotter.prepare(prepContext, barConfig)
    }
}
