/*
 * Computes a one-line oscillator over a fixed 10-period simple average. Each value is the close's
 * percent distance from that average, or, when the calc reports positiveKri, the close as a
 * percent of it. resetCalc must run first to size the average.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.calc.KriCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.formatFixed
import com.norvotor.chartfragment.types.DrawContext

class KriRender(id: String, smoothed: Boolean): OneLineOscRender(id, 2) {
    val smoothed: Boolean
    init {
        this.smoothed = smoothed
    }

    class CalcConfig : Render.CalcConfig() {
        val period = 10
    }

    override fun resetCalc() {
        val config = calcConfig
        // Any other config type leaves the average untouched.
        if (config !is CalcConfig)
            return

        calc.sma.resetWithPeriod(config.period)
    }

    val calc = KriCalc(smoothed)

    override fun calcPoint(validOrigin: Point, outPoint: Point, adapter: Render.Adapter): Point {
        val kiPoint = outPoint as OneLineOscPoint
        val close = Render.Adapter.extractValue(validOrigin)
        val ki: Double
        // A NaN close yields NaN and is not added to the average.
        if (close.isNaN())
            ki = Double.NaN
        else {
            calc.sma.addValue(close)
            val avg = calc.sma.average()
            // A close of 110 over an average of 100 gives 10, or 110 with positiveKri. An average
            // of zero gives an infinite or NaN Double, not an exception.
            ki = (if (calc.positiveKri) close else (close - avg )) * 100 / avg
        }
        kiPoint.value = ki
        return kiPoint
    }

    override fun getLegendChunks(drawContext: DrawContext, cross: Boolean): Array<Render.LegendChunk> {
        val config = calcConfig
        if (config !is CalcConfig)
            return emptyArray()

        val point = getPoint(drawContext) as? OneLineOscPoint

        val prefix = if (smoothed) "KRISTMA" else "KRI"
        val text = StringBuilder()
            .append(prefix).append('(').append(config.period).append("):")
            .append(formatFixed(2, point?.value)).toString()
        return arrayOf(Render.LegendChunk(text, lineConfig.style.color))
    }
}
