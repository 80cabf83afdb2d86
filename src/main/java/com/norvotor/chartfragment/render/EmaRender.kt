package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.calc.EmaCalc
import com.norvotor.chartfragment.calc.XmaCalc
import com.norvotor.chartfragment.types.DrawContext
import text.ComposeGroupHelper

class EmaRender(chartTypeId : String) : XmaRender(chartTypeId) {
    open class CalcConfig(period : Int) : XmaRender.CalcConfig(period)
    open class PlotConfigs : XmaRender.PlotConfigs()
    /**
     * Supplies the exponential calculator as this render's XmaCalc.
     */
    override fun xmaCalc() : XmaCalc = emaCalc
    private val emaCalc = EmaCalc()
    override fun legend(drawContext: DrawContext, isScale : Boolean): Array<Render.LegendChunk> {
        // The cast accepts EmaRender.CalcConfig as a subclass, but any other config type throws.
        val config = periodConfig() as XmaRender.CalcConfig
        val point = currentPoint(drawContext) as? XmaRender.XmaPoint
        // The value is printed with the draw context's digit count.
        return arrayOf(Render.LegendChunk(ComposeGroupHelper.appendFixed(point?.value, drawContext.minMax.digits,
            StringBuilder("EMA(").append(config.period).append("):")), lineConfig().style.color))
    }
}
