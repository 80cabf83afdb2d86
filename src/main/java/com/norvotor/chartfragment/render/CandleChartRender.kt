/*
 * Renders a candle chart on top of the volume sub-chart handled by SubVolumeChartRender. prepare
 * and draw each run the superclass step first, then the candle plotter with the candle config read
 * from plotConfigs. The plotConfigs given to this render must be a CandleChartRender.PlotConfigs,
 * because every candle step casts to it.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.plotter.CandlePlotter
import com.norvotor.chartfragment.plotter.SessionPlotter
import com.norvotor.chartfragment.plotter.VolumePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

open class CandleChartRender(chartTypeId : String, hasCandle : Boolean) : SubVolumeChartRender(chartTypeId) {
    private val volumePlotter = VolumePlotter()
    protected val candlePlotter = CandlePlotter(hasCandle)
    override fun draw(context : DrawContext) {
        super.draw(context)
        candlePlotter.draw(context, candleConfig)
    }
    /**
     * When not exposed, value text is produced only if the data set holds points; an empty data
     * set gives Dict.empty().
     */
    override fun getValueText(exposed : Boolean, leftX : Int, rightX : Int)
        = if (exposed) getValueTextAt(leftX, rightX) else if (dataSet.size > 0) { dataSet.getPoint(leftX); getValueTextAt(leftX, rightX) } else Dict.empty()
    override fun getLineColor() = if (Dict.isEnglish) candleConfig.downColor else candleConfig.upColor
    override fun prepare(context : PrepContext) {
        super.prepare(context)
        // Set before the candle plotter prepares, so the plotter sees this render's data set.
        context.dataSet = dataSet
        candlePlotter.prepare(context, candleConfig)
    }
    open class PlotConfigs(var candleConfig: CandlePlotter.Config) : SubVolumeChartRender.PlotConfigs()
    /**
     * Throws ClassCastException if plotConfigs is not CandleChartRender.PlotConfigs.
     */
    protected val candleConfig : CandlePlotter.Config get() = (plotConfigs as PlotConfigs).candleConfig
}
