/*
 * Shows an ADX oscillator as a single line, feeding each bar's high, low and close into an AdxCalc
 * that keeps the running state. resetCalc must run with a CalcConfig before calcPoint, because it
 * passes the period into the calculator. getLegendChunks builds one legend entry from the period,
 * a market label chosen by Dict.isEnglish, and the current point's value.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.calc.AdxCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.DrawContext
import text.ComposeGroupHelper

class AdxRender(name: String) : OneLineOscRender(name, 2)
{
    private val calc = AdxCalc()

    override fun getLegendChunks(drawContext: DrawContext, customizedLegend: Boolean): Array<LegendChunk>
    {
        // With no ADX CalcConfig, no legend entry is shown.
        val config = calcConfig as? CalcConfig ?: return emptyArray()

        val point = getPoint(drawContext) as? OneLineOscPoint

        val market = if(Dict.isEnglish) "Reuters" else "\uff9b\uff72\uff80\uff70"

        val name = StringBuilder("ADX(")
        ComposeGroupHelper.appendParams(name, config.period, ", ", market, "):")

        // A missing point passes a null value to formatValue; the entry takes the line's style
        // color.
        val chunk = LegendChunk(ComposeGroupHelper.formatValue(point?.value, 2, name),
                lineConfig.style.color)

        return arrayOf(chunk)
    }

    class CalcConfig(adapter: Render.Adapter) : Render.CalcConfig(adapter)
    {
        var period = 0
    }

    /**
     * 根据最新的数据在计算一个一根 bar 的值
     * @param sourcePoint    源数据
     * @param renderPoint    计算结果存储点
     * @param context        适配器
     *
     */
    override fun calcPoint(sourcePoint: Point, renderPoint: Point, context: Render.Adapter): Point
    {
        // The cast inside the when smart-casts renderPoint for the assignment below and throws if
        // renderPoint is not a OneLineOscPoint; other adapter types leave the point untouched.
        when(context)
        {
            is OneLineOscRender.Adapter -> renderPoint as OneLineOscPoint
            else                        -> return renderPoint
        }
        // Source slots 3, 4 and 0 are read as high, low and close.
        val hi = sourcePoint.valueAt(3).toDouble()
        val lo = sourcePoint.valueAt(4).toDouble()
        val cl = sourcePoint.valueAt(0).toDouble()

        renderPoint.value = calc.update(hi, lo, cl, null)

        return renderPoint
    }

    override fun resetCalc()
    {
        val config = calcConfig

        when(config)
        {
            is CalcConfig -> calc.reset(config.period)
            else          -> return
        }
    }
}
