/*
 * Computes an Aroon oscillator line from each bar's high and low through an AroonCalc that holds
 * the running state and the histories. resetCalc copies the period from the CalcConfig into the
 * calculator and resizes both histories; it must run before calcPoint feeds bars. getLegendChunks
 * labels the line with its period and the current point's value.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.calc.AroonCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.DrawContext
import text.ComposeGroupHelper

/**
 * 阿隆震荡渲染类(Aroon Oscillator)
 */
class AroonOscRender(name: String) : OneLineOscRender(name, -1)
{
    private val calc = AroonCalc()

    /**
     * 根据最新的数据在计算一个一根 bar 的值
     * @param sourcePoint    源数据
     * @param renderPoint    计算结果存储点
     * @param context        适配器
     *
     */
    override fun calcPoint(sourcePoint: Point, renderPoint: Point, context: Render.Adapter): Point
    {
        // The cast smart-casts renderPoint for the assignment below and throws if renderPoint is
        // not a OneLineOscPoint; any other adapter returns the point unchanged.
        when(context)
        {
            is OneLineOscRender.Adapter -> renderPoint as OneLineOscPoint
            else                        -> return renderPoint
        }
        // Source slots 3 and 4 are read as the bar's high and low.
        val hi = sourcePoint.valueAt(3)
        val lo = sourcePoint.valueAt(4)
        renderPoint.value = calc.calcOscillator(hi, lo)

        return renderPoint
    }

    override fun getLegendChunks(drawContext: DrawContext, customizedLegend: Boolean): Array<LegendChunk>
    {
        // Without an Aroon CalcConfig the legend is empty.
        val config = calcConfig as? CalcConfig ?: return emptyArray()


        val point = getPoint(drawContext) as? OneLineOscPoint

        // For a period of 14 the label reads "AROON-OSC(14):", followed by the formatted value, or
        // whatever formatValue gives for a null point.
        val name = StringBuilder("AROON-OSC(").append(config.period).append("):")

        val chunk = LegendChunk(ComposeGroupHelper.formatValue(point?.value, 3, name),
                lineConfig.style.color)

        return arrayOf(chunk)
    }

    class CalcConfig(adapter: Render.Adapter) : Render.CalcConfig(adapter)
    {
        var period = 0
    }

    override fun resetCalc()
    {
        val config = calcConfig

        when(config)
        {
            is CalcConfig ->
            {
                // Example: a period of 14 sizes both histories to 15 entries.
                val period = config.period
                calc.period = period
                // 缓冲区需要多保留一个数据
                val capacity = period + 1
                calc.highHist.initPeriod(capacity)
                calc.lowHist.initPeriod(capacity)
            }
            else          ->
            {}
        }
    }
}
