/*
 * Computes a three-window ultimate-oscillator style line from each bar's high, low and close. Each
 * bar needs the previous valid close, held in uosCalc.previousClose. From it the bar gets a
 * buying-pressure value (close minus the lower of low and previous close) and a true range. Each
 * value is fed to three running sums of short, mid and long length. The three pressure-to-range
 * ratios are weighted and averaged into a percentage. resetCalc copies the periods and clears the
 * previous close, so the first valid bar after it yields NaN.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.calc.UosCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.DrawContext
import kotlin.math.max
import kotlin.math.min
import text.ComposeGroupHelper

class UosRender(title: String) : OneLineOscRender(title, -1) {

    class CalcConfig(adapter: Render.Adapter) : Render.CalcConfig(adapter) {
        /**
         * Length of the first pressure and range windows (sma1, sma4), and the weight applied to
         * the long-window ratio.
         */
        var shortPeriod: Int = 0
        var midPeriod: Int = 0
        /**
         * Length of the third windows (sma3, sma6), and the weight applied to the short-window
         * ratio.
         */
        var longPeriod: Int = 0
    }

    val uosCalc = UosCalc()

    final override fun getLegendChunks(drawContext: DrawContext, highlighted: Boolean): Array<LegendChunk> {
        val calcConfig = calcConfig as? CalcConfig ?: return emptyArray()
        val pnt = getPoint(drawContext) as? OneLineOscPoint
        val builder = StringBuilder("UOS(").append(calcConfig.shortPeriod).append(", ").append(calcConfig.midPeriod)
            .append(", ").append(calcConfig.longPeriod).append("):")
        return arrayOf(
            LegendChunk(
                ComposeGroupHelper.formatValue(pnt?.value, 2, builder), lineConfig.style.color
            )
        )
    }

    final override fun calcPoint(point: Point, outPoint: Point, adapter: Render.Adapter): Point {
        // Only OneLineOscRender adapters are computed; others return the point unchanged.
        if (adapter !is OneLineOscRender.Adapter) return outPoint
        (outPoint as OneLineOscPoint).apply {
            val high = point.valueAt(3)
            val low = point.valueAt(4)
            val close = point.valueAt(0)
            value = when {
                (high + low + close).isNaN() -> Double.NaN

                else -> {       // NaN を含まないとき
                    when {
                        // previousClose holds the last valid close. The first valid bar after a reset
                        // only stores its close and outputs NaN.
                        uosCalc.previousClose.isNaN() -> Double.NaN  // まだ有効な input が得られてないので、まだ出力できない。
                        else -> {
                            // Worked example: low 98, high 103, previous close 100, close 101
                            // gives minV 98, maxV 103, pressure 3 and range 5.
                            val minV = min(low, uosCalc.previousClose);
                            val maxV = max(high, uosCalc.previousClose)
                            // BPi and TR Calculation
                            // Buying Pressure - BP = CurrentClose - Close(False). CurrentClose = Close on current day, Close(False) = min(Low or TC(previous period close))
                            uosCalc.sma1.addValue(close - minV)
                            uosCalc.sma2.addValue(close - minV)
                            uosCalc.sma3.addValue(close - minV)
                            // True Range - TR = max(High, previous close) - min(Low, previous close)
                            uosCalc.sma4.addValue(maxV - minV)
                            uosCalc.sma5.addValue(maxV - minV)
                            uosCalc.sma6.addValue(maxV - minV)
                            (uosCalc.sma1.sumIfFull() * uosCalc.period3 / uosCalc.sma4.sumIfFull()
                                    + uosCalc.sma2.sumIfFull() * uosCalc.period2 / uosCalc.sma5.sumIfFull()
                                    + uosCalc.sma3.sumIfFull() * uosCalc.period1 / uosCalc.sma6.sumIfFull())
                                .let {
                                    (uosCalc.period2 + uosCalc.period3 + uosCalc.period1)
                                        .let { number: Int ->
                                            when {
                                                (0 < number).and(it.isNaN().not()) -> (it / number) * 100.0
                                                else -> Double.NaN
                                            }
                                        }
                                }
                        }
                    }.also {
                        // This runs only for bars without NaN, so a NaN bar leaves the previous
                        // close from the last valid bar in place.
                        uosCalc.previousClose = close
                    }
                }
            }
        }
        return outPoint
    }

    final override fun resetCalc() {
        val calcConfig = calcConfig as? CalcConfig ?: return
        uosCalc.apply {
            period1 = calcConfig.shortPeriod
            period2 = calcConfig.midPeriod
            period3 = calcConfig.longPeriod
            // NaN marks that no valid close has been seen yet, which makes the next valid bar only
            // seed the previous close.
            previousClose = Double.NaN

            sma1.resetWithPeriod(calcConfig.shortPeriod)
            sma2.resetWithPeriod(calcConfig.midPeriod)
            sma3.resetWithPeriod(calcConfig.longPeriod)
            sma4.resetWithPeriod(calcConfig.shortPeriod)
            sma5.resetWithPeriod(calcConfig.midPeriod)
            sma6.resetWithPeriod(calcConfig.longPeriod)
        }
    }
}
