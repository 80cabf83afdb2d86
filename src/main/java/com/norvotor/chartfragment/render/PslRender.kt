/*
 * Computes a one-line oscillator: the sum held by calc's up counter, converted to a percentage of
 * the configured period. resetCalc sizes and clears the counter from a CalcConfig, and calcPoint
 * then feeds it one value per point, in order.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.calc.PslCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.DrawContext
import text.ComposeGroupHelper

class PslRender(name: String) : OneLineOscRender(name, -1) {
    class CalcConfig : Render.CalcConfig() {
        var period: Int = 0
    }

    val calc: PslCalc = PslCalc()

    override fun getLegendChunks(
        drawContext: DrawContext,
        highlight: Boolean
    ): Array<LegendChunk> {
        val calcConfig: CalcConfig
        val config = this.calcConfig

        if (config is CalcConfig) {
            calcConfig = config
        } else {
            return emptyArray()
        }

        val point = getPoint(drawContext)

        val oscPoint = point as? OneLineOscPoint
        // Fixed at two decimals, because the value is a percentage.
        val decimalDigits = 2

        return arrayOf(
            LegendChunk(
                ComposeGroupHelper.formatValue(
                    oscPoint?.value,
                    decimalDigits,
                    StringBuilder("PSL(").append(
                        calcConfig.period
                    ).append("):")
                ),
                lineConfig.style.color
            )
        )
    }

    override fun calcPoint(point: Point, outPoint: Point, adapter: Render.Adapter): Point {
        var result: Double

        val output = outPoint as OneLineOscPoint

        val value = Render.Adapter.extractValue(point)

        // A NaN input yields NaN and is not added to the counter.
        if (value.isNaN()) {
            result = Double.NaN
        } else {
            val upCounter = calc.upCounter
            upCounter.addValue(value)
            // toInt drops any fractional part of the sum before scaling.
            result = upCounter.sum.toInt().toDouble()

            // share of rising values within the period, in percent
            val period = calc.period
            // Example: a sum of 7 over period 14 gives 50.0. A period of zero or less yields 0
            // instead of dividing by zero.
            result = if (period <= 0) 0.0 else 100.0 * result / period.toDouble()
        }

        output.value = result
        return output
    }

    override fun resetCalc() {
        val period: Int
        val config = calcConfig

        if (config is CalcConfig) {
            period = config.period
        } else {
            // Without a CalcConfig the counter keeps its old period and contents.
            return
        }

        calc.period = period

        val upCounter = calc.upCounter
        upCounter.initPeriod(period)
        upCounter.lastValue = Double.NaN
        upCounter.sum = 0.0
    }
}
