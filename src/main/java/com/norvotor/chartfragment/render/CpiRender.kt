/*
 * Computes and labels a single-line oscillator from three periods. Each input value is pushed into
 * two histories, the percent deviations from an earlier high-history value and an earlier
 * low-history value are summed, and a weighted moving average of that sum becomes the point value.
 * resetCalc copies the periods into the shared CpiCalc and zeroes its count, so it must run before
 * a calculation pass. calcPoint then relies on that state advancing one point at a time, in order.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.calc.CpiCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.DrawContext
import kotlin.math.max
import text.ComposeGroupHelper

class CpiRender(chartTypeId : String) : OneLineOscRender(chartTypeId, 2) {
    class CalcConfig : Render.CalcConfig() {
        var fastPeriod = 0
        var slowPeriod = 0
        var signalPeriod = 0
    }
    override fun getLegendChunks(renderContext: DrawContext, isScale : Boolean): Array<Render.LegendChunk> {
        // Without a CpiRender.CalcConfig the legend has no chunks at all.
        val config = calcConfig as? CalcConfig ?: return emptyArray()
        val point = getPoint(renderContext) as? OneLineOscRender.OneLineOscPoint
        val text = ComposeGroupHelper.formatValue(point?.value, 2,
            StringBuilder("CPI").append("(").append(config.fastPeriod).append(", ")
                .append(config.slowPeriod).append(", ").append(config.signalPeriod).append("):"))
        return arrayOf(Render.LegendChunk(text, lineConfig.style.color))
    }
    private val cpiCalc = CpiCalc()
    override fun resetCalc() {
        val calcConfig = calcConfig as? CalcConfig ?: return
        with(cpiCalc) {
            periodOne = calcConfig.fastPeriod
            periodTwo = calcConfig.slowPeriod
            periodThree =  calcConfig.signalPeriod
            highHist.initPeriod(periodOne + 1)
            lowHist.initPeriod(periodTwo + 1)
            weightedMa.initPeriod(periodThree)
            // The weight sum is the linear-weights total n(n+1)/2, so a signal period of 5 gives 5
            // * 6 / 2 = 15.
            weightedMa.weightSum = periodThree * (periodThree + 1) / 2.toDouble()
            count = 0
        }
    }
    override fun calcPoint(inPoint: Point, outPoint: Point, adapter: Render.Adapter): Point {
        val oscOutPoint = outPoint as OneLineOscRender.OneLineOscPoint
        val data = Render.Adapter.extractValue(inPoint)
        val v = with(cpiCalc) {
            val min1 = max(periodOne, periodTwo)
            val min2 = min1 + periodThree - 1
            // Post-increment means the first min1 points give NaN but still fill the histories. A NaN input
            // also gives NaN but still advances count. Example: periods 10, 20 and 5 give min1 20
            // and min2 24. The first average comes at point index 24, after the weighted average
            // has taken five pushes.
            if (count++ < min1 || data.isNaN()) {
                if (!data.isNaN()) {
                    highHist.push(data)
                    lowHist.push(data)
                }
                Double.NaN
            } else {
                highHist.push(data)
                val highValue = highHist.valueAt(periodOne)
                lowHist.push(data)
                val lowValue = lowHist.valueAt(periodTwo)
                // Both deviations are percentages of the earlier value. A zero history value makes
                // the sum infinite or NaN, and that sum is pushed as it is.
                weightedMa.push2((data - highValue) * 100 / highValue
                        + (data - lowValue) * 100 / lowValue)
                // count was already incremented, so count - 1 is this point's index. The average
                // is reported only once that index reaches min2.
                if (count - 1 < min2) Double.NaN else weightedMa.average()
            }
        }
        oscOutPoint.value = v
        return oscOutPoint
    }
}
