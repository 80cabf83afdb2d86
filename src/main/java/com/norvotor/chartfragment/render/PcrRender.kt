/*
 * Computes a percent-of-range oscillator from each bar's high, low and close values and shows it
 * through the single-line oscillator plotting. resetCalc resets both trackers in calc to the
 * configured period, and calcPoint then feeds one bar at a time into them. The legend shows the
 * period, a label and the current value.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.calc.PcrCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.DrawContext
import text.ComposeGroupHelper
import kotlin.math.abs

class PcrRender(name: String) : OneLineOscRender(name, -1) {
    class CalcConfig(adapter: Render.Adapter) : Render.CalcConfig(adapter) { var period = 0 }

    val calc = PcrCalc()

    override fun getLegendChunks(drawContext: DrawContext,
                           detailed: Boolean): Array<LegendChunk> {
        // Without the expected CalcConfig the legend is empty.
        val config = calcConfig as? CalcConfig ?: return arrayOf()
        val point = getPoint(drawContext) as? OneLineOscRender.OneLineOscPoint
        val label = if (Dict.isEnglish) "Williams %R" else "\uff73\uff68\uff98\uff71\uff91\uff7d\uff9e%R"
        val builder = StringBuilder("PCR(").append(config.period).append(") ").append(label).append(':')
        return arrayOf(LegendChunk(
            ComposeGroupHelper.formatValue(point?.value, 2, builder),
            lineConfig.style.color))
    }

    override fun calcPoint(dataPoint: Point,
                  outPoint: Point,
                  adapter: Render.Adapter): Point {
        // Any other adapter type leaves outPoint untouched.
        if (adapter !is OneLineOscRender.Adapter) return outPoint
        val result = outPoint as OneLineOscRender.OneLineOscPoint
        val high = dataPoint.valueAt(3)
        val low = dataPoint.valueAt(4)
        val close = dataPoint.valueAt(0)
        // A NaN in any of the three inputs makes the sum NaN, so such bars give NaN and are never
        // fed to the trackers.
        if ((high + low + close).isNaN()) result.value = Double.NaN
        else calc.run {
            highTracker.addValue(high)
            lowTracker.addValue(low)
            val hh = highTracker.highest
            val ll = lowTracker.lowest
            val range = hh - ll
            // The result is (highest - close) * 100 / range. For example, highest 110, lowest 90
            // and close 95 give 15 * 100 / 20 = 75.0. A range within 1E-10 of zero gives 0.0
            // instead of dividing.
            result.value = if (range.isNaN()) Double.NaN
            else if (abs(range) > 1E-10) (hh - close) * 100 / range else 0.0
        }
        return result
    }

    override fun resetCalc() {
        val config = calcConfig as? CalcConfig ?: return
        calc.run {
            highTracker.resetWithPeriod(config.period)
            lowTracker.resetWithPeriod(config.period)
        }
    }
}
