/*
 * Computes and draws a Keltner Channel. For each bar, calcPoint feeds the close into an
 * exponential average for the center line. It feeds a range measure into a simple average, which
 * is scaled by the configured factor and added to and subtracted from the center to form the upper
 * and lower bands. All running state lives in one KchCalc instance, so resetCalc must run before a
 * series is walked to restart the averages, the multiplier and the previous close. prepare and
 * draw hand the render's data set to a band plotter and a line plotter, and getLegendChunks reads
 * the same three values back.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.calc.KchCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.data.Point3Values
import com.norvotor.chartfragment.formatFixed
import com.norvotor.chartfragment.plotter.Band2Plotter
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext
import kotlin.math.max
import kotlin.math.min

/**
 * Keltner Channel render
 */
class KchRender(id: String) :
    RenderIndicator(id) {

    override fun draw(drawContext: DrawContext) {
        bandPlotter.draw(drawContext, bandConfig)
        linePlotter.draw(drawContext, lineConfig)
    }

    private val linePlotter = LinePlotter(false)
    private val bandPlotter = Band2Plotter()
    private val calc = KchCalc()

    /**
     * With cross set, this returns one chunk showing the prefix and the band range. Otherwise it
     * returns four chunks (prefix, center, upper, lower), each colored by its plot style. Values
     * come from the point under drawContext and are printed with minMax.decimals.
     */
    override fun getLegendChunks(
        drawContext: DrawContext,
        cross: Boolean
    ): Array<Render.LegendChunk> {
        val mConfig = calcConfig as CalcConfig
        val point = getPoint(drawContext) as? KchPoint
        val minMax = drawContext.minMax

        // A period of 20 and a factor of 2 give "KCH(20,2.0%)", because the Float factor is
        // appended as is.
        val prefix = StringBuilder()
            .append("KCH(").append(mConfig.period).append(",")
            .append(mConfig.factor).append("%)")
            .toString()
        var chunks: Array<Render.LegendChunk>
        if (cross) {
            // In crosshair mode the range prints the lower band (index 2) first, then the upper
            // band (index 1).
            val chunk = lineConfig.style.color
                .let { color ->
                    Render.LegendChunk(StringBuilder(prefix).append(" ").append(formatFixed(minMax.decimals, point?.valueAt(2))).append("-")
                        .append(formatFixed(minMax.decimals, point?.valueAt(1))).toString(), color)
                }
            chunks = arrayOf(chunk)
        } else {
            val lineChunk = lineConfig.style.color
                .let { color ->
                    Render.LegendChunk(prefix, color)
                }

            val centerLineText = StringBuilder()
                .append(if (Dict.isEnglish) "Center Line" else "中央線").append(":")
                .append(formatFixed(minMax.decimals, point?.valueAt(0)))
                .toString()
            val centerLineChunk = lineConfig.style.color.let { color ->
                Render.LegendChunk(centerLineText, color)
            }

            val upperLineText = StringBuilder()
                .append(if (Dict.isEnglish) "Upper Band" else "上限").append(":")
                .append(formatFixed(minMax.decimals, point?.valueAt(1)))
                .toString()
            val upperLineChunk = bandConfig.upperStyle.color.let { color ->
                Render.LegendChunk(upperLineText, color)
            }

            val lowerLineText = StringBuilder()
                .append(if (Dict.isEnglish) "Lower Band" else "下限").append(":")
                .append(formatFixed(minMax.decimals, point?.valueAt(2)))
                .toString()
            val lowerLineChunk = bandConfig.lowerStyle.color.let { color ->
                Render.LegendChunk(lowerLineText, color)
            }

            chunks = arrayOf(
                lineChunk,
                centerLineChunk,
                upperLineChunk,
                lowerLineChunk
            )
        }
        return chunks
    }

    override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)
        // The data set is put on prepContext before both plotters prepare, so they work from this
        // render's points.
        prepContext.dataSet = dataSet
        bandPlotter.prepare(prepContext, bandConfig)
        linePlotter.prepare(prepContext, lineConfig)
    }

    abstract class PlotConfigs : Render.PlotConfigs() {
        lateinit var lineConfig: LinePlotter.Config
        lateinit var bandConfig: Band2Plotter.Config
    }

    /**
     * Both getters cast on every access. plotConfigs must therefore be a KchRender.PlotConfigs
     * with both lateinit fields set before prepare, draw or the legend run, or they throw.
     */
    private val lineConfig get() = (plotConfigs as PlotConfigs).lineConfig
    private val bandConfig get() = (plotConfigs as PlotConfigs).bandConfig

    class KchPoint : Point3Values()

    override fun createPoint(): Point {
        return KchPoint()
    }

    override fun calcPoint(
        validOrigin: Point,
        outPoint: Point,
        adapter: Render.Adapter
    ): Point {
        // Throws ClassCastException unless the caller passes this class's Adapter.
        adapter as Adapter
        // Origin values are read by index: 3 is the high, 4 the low, 0 the close.
        val high: Double = validOrigin.valueAt(3)
        val low: Double = validOrigin.valueAt(4)
        val close: Double = validOrigin.valueAt(0)

        val kchPoint = outPoint as KchPoint
        val sum = high + low + close
        // The sum is NaN when any input is NaN. Such a bar gets NaN in all three slots and returns
        // before touching the averages or the stored close, so the gap never enters the
        // calculation.
        if (sum.isNaN()) {
            val nan = Double.NaN
            kchPoint.setValue(0, nan)
            kchPoint.setValue(1, nan)
            kchPoint.setValue(2, nan)
            return kchPoint
        }

        val ema = calc.ema.addAndGetAverage(close)
        val upLine: Double
        val downLine: Double
        // lastValue is the previous valid close. It is NaN right after resetCalc, so the first
        // valid bar yields only the center line.
        val prevValue = calc.lastValue
        if (!prevValue.isNaN()) {
            // The range is stretched to reach the previous close. With a previous close of 8, high
            // 12 and low 9, this gives 12 - 8 = 4; a previous close of 10 gives 12 - 9 = 3.
            val hls = max(high, prevValue) - min(low, prevValue)
            val atr = calc.sma.addAndGetAverage(hls)
            // An averaged range of 3 with multiplier 2 puts the bands 6 above and below the EMA.
            val factorHls = atr * calc.multiplier
            upLine = ema + factorHls
            downLine = ema - factorHls
        }
        else {
            upLine = Double.NaN
            downLine = Double.NaN
        }
        calc.lastValue = close

        kchPoint.setValue(0, ema) // center
        kchPoint.setValue(1, upLine) //up-line
        kchPoint.setValue(2, downLine)
        return kchPoint
    }

    override fun resetCalc() {
        val mConfig = calcConfig as CalcConfig

        // period sizes both averages; factor becomes the band multiplier.
        val period = mConfig.period
        val multiplier = mConfig.factor

        calc.multiplier = multiplier
        calc.sma.resetWithPeriod(period)
        calc.ema.reset(period)

        calc.lastValue = Double.NaN
    }

    open class CalcConfig(adapter: Render.Adapter) : Render.CalcConfig(adapter) {
        var period = 0
        var factor = 0f
    }

    class Adapter : Render.Adapter() {

    }
}
