/*
 * Simple moving average render that supplies an SmaCalc, constructed with 1, to the XmaRender
 * base, which does the calculation and plotting. Its legend is a single chunk reading
 * "SMA(period):value" in the line plot's color.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.calc.SmaCalc
import com.norvotor.chartfragment.calc.XmaCalc
import com.norvotor.chartfragment.types.DrawContext
import text.ComposeGroupHelper

class SmaRender(modelKey: String) : XmaRender(modelKey) {

    private val smaCalc = SmaCalc(1)

    override fun xmaCalc(): XmaCalc = smaCalc

    override fun getLegendChunks(drawContext: DrawContext, compact: Boolean): Array<LegendChunk> {

        val calcConfig = super.calcConfig as XmaRender.CalcConfig
        val point = getPoint(drawContext)
        val valuePoint = if (point is XmaPoint) point else null

        // Unlike the oscillator legends, which pass 3, this passes the chart's current min/max
        // decimals to the formatter.
        val minMask = drawContext.minMax.decimals
        val text = StringBuilder("SMA(").append(calcConfig.period).append("):")
        val formattedValue = ComposeGroupHelper.formatValue(valuePoint?.value, minMask, text)

        val color = plotConfig().style.color
        return arrayOf(LegendChunk(formattedValue, color))
    }

    open class CalcConfig(period: Int) : XmaRender.CalcConfig(period)

    open class PlotConfigs() : XmaRender.PlotConfigs()

}
