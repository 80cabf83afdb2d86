/*
 * Computes a range-expansion oscillator from each bar's high, low and close and shows it as a
 * single line with a legend entry. Three nine-slot histories hold recent highs, lows and closes.
 * Once all three are full, each valid bar adds one signed and one absolute high/low difference to
 * two running sums (sma1, sma2) sized by the configured period. The output is the signed sum as a
 * percentage of the absolute sum. resetCalc must run before the first calcPoint so that the
 * histories and sums have their sizes.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.calc.TdReiCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.DrawContext
import kotlin.math.abs
import text.ComposeGroupHelper

class TdReiRender(title: String) : OneLineOscRender(title, -1) {

    class CalcConfig(adapter: Render.Adapter) : Render.CalcConfig(adapter) {
        /**
         * Window length for both running sums; resetCalc reads it, and the legend shows it.
         */
        var period: Int = 0
    }

    /**
     * Histories and running sums carried from bar to bar; only resetCalc clears them.
     */
    val tdReiCalc = TdReiCalc()

    final override fun getLegendChunks(drawContext: DrawContext, highlighted: Boolean): Array<LegendChunk> {
        val calcConfig = calcConfig as? CalcConfig ?: return emptyArray()
        val pnt = getPoint(drawContext) as? OneLineOscPoint
        val builder = StringBuilder("TDREI(").append(calcConfig.period).append("):")
        // The value is shown with two decimals and the line's colour, and is null-safe when no
        // point is under the cursor.
        return arrayOf(LegendChunk(ComposeGroupHelper.formatValue(pnt?.value, 2, builder), lineConfig.style.color))
    }

    final override fun calcPoint(point: Point, outPoint: Point, adapter: Render.Adapter): Point {
        // Other adapters get the output point back untouched, with no history update.
        if (adapter !is OneLineOscRender.Adapter) return outPoint
        (outPoint as OneLineOscPoint).apply {
            // Slots 3, 4 and 0 of the input point hold high, low and close.
            val high = point.valueAt(3)
            val low = point.valueAt(4)
            val close = point.valueAt(0)

            tdReiCalc.let { calc ->

                when {
                    (high + low + close).isNaN() -> { /* NaN では何もしない。 */  }

                    else -> {   // NaN を含まないとき

                        // history に追加する。
                        calc.highHistory.push(high)
                        calc.lowHistory.push(low)
                        calc.closeHistory.push(close)

                        // Until every history holds nine values, neither sum is fed, so the output
                        // depends only on whatever the sums already hold.
                        if (calc.highHistory.isFull && calc.lowHistory.isFull && calc.closeHistory.isFull) {

                            // These two values come from closeHistory, not the high
                            // history.
                            val close5d = calc.closeHistory.valueAt(7)
                            val close10d = calc.closeHistory.valueAt(8)

                            val highPrice2d = calc.highHistory.valueAt(0) // HIGH
                            val lowPrice2d = calc.lowHistory.valueAt(0) // LOW

                            val highPrice1d = calc.highHistory.valueAt(2)
                            val highPrice6d = calc.highHistory.valueAt(5)
                            val highPrice7d = calc.highHistory.valueAt(6)

                            val lowPrice1d = calc.lowHistory.valueAt(2)
                            val lowPrice6d = calc.lowHistory.valueAt(5)
                            val lowPrice7d = calc.lowHistory.valueAt(6)

                            // Slots 0, 2, 5, 6, 7 and 8 of the nine-slot histories are compared;
                            // flagB and flagC test slot 2 against the two close slots.
                            val flagA =
                                (highPrice2d >= lowPrice6d || highPrice2d >= lowPrice7d) && (lowPrice2d <= highPrice6d || lowPrice2d <= highPrice7d)
                            val flagB = highPrice1d >= close5d || highPrice1d >= close10d
                            val flagC = lowPrice1d <= close5d || lowPrice1d <= close10d

                            // Zero is added only when flagA is false and flagB and flagC are not
                            // both true. Zero still fills a window slot, so the sums stay aligned
                            // bar for bar.
                            if (flagA.not() && (flagB && flagC).not()) {
                                calc.sma1.addValue(0.0)
                                calc.sma2.addValue(0.0)
                            } else {
                                calc.sma1.addValue((highPrice2d - highPrice1d) + (lowPrice2d - lowPrice1d))
                                calc.sma2.addValue(abs((highPrice2d - highPrice1d)) + abs((lowPrice2d - lowPrice1d)))
                            }
                        }
                    }
                }

                // This also runs on NaN bars: with no new values added, a NaN bar repeats the last
                // output.
                val absSum = calc.sma2.sumIfFull()
                // Worked example: sma1 sum 3 and sma2 sum 6 give 3 × 100 / 6 = 50. A near-zero
                // absolute sum gives 0 instead of a huge quotient.
                value = if (abs(absSum) < 1e-10) 0.0 else calc.sma1.sumIfFull() * 100.0 / absSum
            }
        }
        return outPoint
    }

    final override fun resetCalc() {
        val calcConfig = calcConfig as? CalcConfig ?: return
        tdReiCalc.apply {
            highHistory.initPeriod(9)
            lowHistory.initPeriod(9)
            closeHistory.initPeriod(9)
            sma1.resetWithPeriod(calcConfig.period)
            sma2.resetWithPeriod(calcConfig.period)
        }
    }
}
