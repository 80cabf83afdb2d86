/*
 * Weighted-moving-average line that supplies a WmaCalc to XmaRender and formats its own legend
 * label. All per-bar calculation, drawing and reset come from XmaRender.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.calc.WmaCalc
import com.norvotor.chartfragment.calc.XmaCalc
import com.norvotor.chartfragment.types.DrawContext
import text.ComposeGroupHelper

class WmaRender(title: String) : XmaRender(title) {

    open class PlotConfigs : XmaRender.PlotConfigs()

    open class CalcConfig(period: Int) : XmaRender.CalcConfig(period)

    /**
     * The constructor period is replaced when XmaRender.resetCalc resets it to the configured
     * period.
     */
    val wmaCalc = WmaCalc(1)

    final override fun getLegendChunks(drawContext: DrawContext, highlighted: Boolean): Array<LegendChunk> {
        val config = calcConfig() as XmaRender.CalcConfig
        val pnt = getPoint(drawContext) as? XmaRender.XmaPoint
        val builder = StringBuilder("WMA(").append(config.period).append("):")
        return arrayOf(
            LegendChunk(
                ComposeGroupHelper.formatValue(pnt?.value, drawContext.minMax.decimals, builder), plotConfig().style.color
            )
        )
    }

    final override fun xmaCalc(): XmaCalc = wmaCalc
}
