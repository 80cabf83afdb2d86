/*
 * Computes historical volatility from closes: the log ratio of each close to the previous valid
 * close goes to a rolling standard deviation. The result is scaled by 100 and by the square root
 * of the annual factor. volaCalc.volatility holds the previous valid close, not a volatility.
 * resetCalc clears it, sets the window size and precomputes the scale.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.calc.VolaCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.DrawContext
import kotlin.math.ln
import kotlin.math.sqrt
import text.ComposeGroupHelper

class VolaRender(title: String) : OneLineOscRender(title, 2) {

    class CalcConfig : Render.CalcConfig() {
        var period: Int = 0
        var annualFactor: Int = 0
    }

    val volaCalc = VolaCalc()

    final override fun getLegendChunks(drawContext: DrawContext, highlighted: Boolean): Array<LegendChunk> {
        val calcConfig = calcConfig as? CalcConfig ?: return emptyArray()
        val pnt = getPoint(drawContext) as? OneLineOscPoint
        val builder = StringBuilder("VOLA(").append(calcConfig.period).append(',').append(calcConfig.annualFactor).append("):")
        return arrayOf(LegendChunk(ComposeGroupHelper.formatValue(pnt?.value, 2, builder), lineConfig.style.color))
    }

    final override fun calcPoint(point: Point, outPoint: Point, adapter: Render.Adapter): Point {
        (outPoint as OneLineOscPoint).apply {
            // Unlike the oscillators above, this render takes its single input through
            // Render.Adapter.extractValue and does not check the adapter type.
            val close = Render.Adapter.extractValue(point)
            value = when {
                close.isNaN() -> Double.NaN

                else -> {
                    when {
                        volaCalc.volatility.isNaN() -> Double.NaN  // 最後の有効なクローズ値がまだ存在しない場合に、NaNを出力
                        else -> (ln(close / volaCalc.volatility))
                            .let {
                                when {
                                    // A zero previous close or a non-positive ratio makes the log
                                    // infinite or NaN. That bar outputs NaN and is kept out of the
                                    // deviation, but its close is still saved.
                                    it.isInfinite().or(it.isNaN()) -> Double.NaN    //新しいlogValueが計算されない場合は、NaNを出力
                                    else -> {
                                        volaCalc.stdDevCalc.accumulate(it)
                                        (100.0 * volaCalc.lastValue) * volaCalc.stdDevCalc.stdDev()
                                    }
                                }
                            }
                    }.also {
                        // 最後のクローズ値を保存
                        volaCalc.volatility = close
                    }
                }
            }
        }
        return outPoint
    }

    final override fun resetCalc() {
        val calcConfig = calcConfig as? CalcConfig ?: return
        volaCalc.apply {
            annualFactor = calcConfig.annualFactor
            // n closes give n − 1 log ratios, so the deviation window is one shorter than the
            // period.
            stdDevCalc.restart(calcConfig.period - 1)
            // The square root is taken once here and reused on every bar.
            lastValue = sqrt(annualFactor.toDouble())
            volatility = Double.NaN
        }
    }
}
