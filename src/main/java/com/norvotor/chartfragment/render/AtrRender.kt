/*
 * Computes an average true range as a single oscillator line. Each valid bar's range, widened by
 * the previous close, is fed to a moving average, and the current average becomes the point's
 * value. resetCalc checks the period, clears the stored previous close and resets the average to
 * that period. calcPoint depends on state carried across calls, so points must be fed in order.
 * The legend shows the period and the value with six decimals.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.calc.AtrCalc
import com.norvotor.chartfragment.calc.SmaCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.formatFixed
import com.norvotor.chartfragment.types.DrawContext
import kotlin.math.max
import kotlin.math.min

class AtrRender(name: String) : OneLineOscRender(name, 2) {

    class CalcConfig(adapter: Render.Adapter) : Render.CalcConfig(adapter) {
        var period: Int = 0
    }

    /**
     * The calculator starts with a period-1 average and no previous close, and resetCalc resets
     * both.
     */
    val calc = AtrCalc().apply {
        sma = SmaCalc(1)
        previousClose = Double.NaN
    }

    override fun getLegendChunks(drawContext: DrawContext, compact: Boolean): Array<LegendChunk> {
        val cfg = calcConfig as? CalcConfig ?: return emptyArray()
        val st = getPoint(drawContext) as? OneLineOscPoint
        return arrayOf(
                LegendChunk(StringBuilder().append(if (Dict.isEnglish) "ATR" else "\uFF71\uFF8D\uFF9E\uFF9A\uFF70\uFF7C\uFF9E\uFF65\uFF84\uFF69\uFF99\uFF70\uFF65\uFF9A\uFF9D\uFF7C\uFF9E"
                ).append('(').append(cfg.period).append("):").append(formatFixed(6, st?.value)).toString(),
                lineConfig.style.color)
        )
    }

    override fun calcPoint(point: Point, outPoint: Point, adapter: Render.Adapter): Point {
        @Suppress("NAME_SHADOWING") val adapter = adapter as? OneLineOscRender.Adapter ?: return outPoint
        val outPoint: OneLineOscPoint = outPoint as OneLineOscPoint
        @Suppress("LocalVariableName") val _high = point.valueAt(3)
        @Suppress("LocalVariableName") val _low  = point.valueAt(4)
        @Suppress("LocalVariableName") val _close= point.valueAt(0)

        // The sum is NaN if high, low or close is NaN. Such a bar adds nothing, but the point
        // still gets the current average.
        if(!(_high + _low + _close).isNaN()) {
            //ATR Calculation
            @Suppress("NAME_SHADOWING")
            var high = _high
            @Suppress("NAME_SHADOWING")
            var low = _low
            val sma = calc.sma
            // With a previous close, the range is max(high, prevClose) - min(low,
            // prevClose). For example, high 10, low 8 and previous close 11 add 3.
            if (!calc.previousClose.isNaN()) {
                high = max(high, calc.previousClose)
                low  = min(low, calc.previousClose)
            }
            sma.addValue(high - low)
            // The close is stored after the range is added, so the next bar is compared against
            // this bar's close.
            calc.previousClose = _close
        }
        outPoint.value = calc.sma.average()
        return outPoint
    }

    override fun resetCalc() {
        val cfg = calcConfig as? CalcConfig ?: return
        // A period below 1 throws, for example the default period of 0 in CalcConfig.
        if (cfg.period < 1) {
            throw IllegalArgumentException("ATRCalc: invalid period")
        }
        // With no previous close, the first bar after a reset adds only its plain high - low.
        calc.previousClose = Double.NaN
        calc.sma.resetWithPeriod(cfg.period)
    }
}
