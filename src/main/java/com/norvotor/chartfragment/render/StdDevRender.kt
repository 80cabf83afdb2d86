package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.calc.StdDevMultiCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.DrawContext
import text.ComposeGroupHelper

/**
 * Standard deviation of the chosen price over the period, around the moving average of the chosen
 * method.
 */
class StdDevRender(name: String) : OneLineOscRender(name, 2) {

    /** Value index of each price in an input point. */
    enum class PriceType(val valueIndex: Int) { Close(0), Open(2), High(3), Low(4) }

    class CalcConfig(adapter: Render.Adapter) : Render.CalcConfig(adapter) {
        var period = 0
        var methodType = StdDevMultiCalc.MethodType.Sma
        var priceType = PriceType.Close
    }

    private val calc = StdDevMultiCalc(1)

    override fun getLegendChunks(drawContext: DrawContext, compact: Boolean): Array<LegendChunk> {
        val config = calcConfig as? CalcConfig ?: return emptyArray()
        val point = getPoint(drawContext) as? OneLineOscPoint
        val text = StringBuilder("STDDEV(").append(config.period).append("):")
        return arrayOf(LegendChunk(ComposeGroupHelper.formatValue(point?.value, drawContext.minMax.decimals, text),
            lineConfig.style.color))
    }

    override fun calcPoint(inPoint: Point, outPoint: Point, adapter: Render.Adapter): Point {
        val config = calcConfig as? CalcConfig ?: return outPoint
        val result = outPoint as OneLineOscPoint
        result.value = calc.addAndGetStdDev(inPoint.valueAt(config.priceType.valueIndex))
        return result
    }

    override fun resetCalc() {
        val config = calcConfig as? CalcConfig ?: return
        calc.reset(config.period, config.methodType)
    }
}
