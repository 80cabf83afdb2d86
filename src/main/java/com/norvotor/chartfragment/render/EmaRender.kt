/*
 * An exponential moving average version of XmaRender. It hands the base class an EmaCalc through
 * xmaCalc and builds a one-chunk legend labelled with the period, using the draw context's
 * decimals and the plot line color.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.calc.EmaCalc
import com.norvotor.chartfragment.calc.XmaCalc
import com.norvotor.chartfragment.types.DrawContext
import text.ComposeGroupHelper

class EmaRender(chartTypeId : String) : XmaRender(chartTypeId) {
    open class CalcConfig(period : Int) : XmaRender.CalcConfig(period)
    open class PlotConfigs : XmaRender.PlotConfigs()
    override fun xmaCalc() : XmaCalc = emaCalc
    private val emaCalc = EmaCalc(false, 1, 0)
    override fun getLegendChunks(drawContext: DrawContext, isScale : Boolean): Array<Render.LegendChunk> {
        // Throws if calcConfig is not an XmaRender.CalcConfig.
        val config = calcConfig as XmaRender.CalcConfig
        val point = getPoint(drawContext) as? XmaRender.XmaPoint
        return arrayOf(Render.LegendChunk(ComposeGroupHelper.formatValue(point?.value, drawContext.minMax.decimals,
            StringBuilder("EMA(").append(config.period).append("):")), plotConfig().style.color))
    }
}
