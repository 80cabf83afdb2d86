/*
 * Computes an envelope indicator: each input value feeds a running simple moving average, and each
 * output point holds that average plus an upper and a lower band set a fixed percentage away from
 * it. resetCalc loads the period and percentage from the CalcConfig, so it has to run before
 * calcPoint for those settings to apply. prepare hands the shared context to a band plotter and a
 * line plotter, and draw paints both. getLegendChunks reads the point at the draw position to
 * label the three values.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.formatFixed
import com.norvotor.chartfragment.calc.SmaCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.data.Point3Values
import com.norvotor.chartfragment.plotter.Band2Plotter
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

class EnvRender(name: String) : RenderIndicator(name)
{
    /**
     * Starts with period 1; resetCalc replaces it with the configured period.
     */
    private val smaCalc = SmaCalc(1)
    private val linePlotter: LinePlotter = LinePlotter(false)
    private val bandPlotter = Band2Plotter()
    /**
     * Holds 2.5 until resetCalc copies the configured percent over it.
     */
    private var envPercent = 2.5

    open class CalcConfig : RenderConfig.CalcWithPeriod {
        constructor(calcPeriod: Int) : super(calcPeriod)

        /**
         * A percentage, not a fraction: 2.5 puts the bands 2.5% from the average, and 0 makes both
         * bands equal the average.
         */
        var percent = 0f
    }

    abstract class PlotConfigs : Render.PlotConfigs() {
        lateinit var lineConfig: LinePlotter.Config
        lateinit var bandConfig: Band2Plotter.Config
    }

    class EnvPoint : Point3Values() {
    }

    override fun draw(drawContext: DrawContext) {
        // The band is drawn before the line, so the average line is painted over it.
        bandPlotter.draw(drawContext, bandConfig)
        linePlotter.draw(drawContext, lineConfig)
    }

    override fun getLegendChunks(drawContext: DrawContext, singleLine: Boolean): Array<LegendChunk> {
        val calcConfig = calcConfig as EnvRender.CalcConfig
        val dp = drawContext.minMax.decimals
        val envPoint = getPoint(drawContext) as? EnvPoint
        val sb = StringBuilder().also {
            it.append("ENV(").append(calcConfig.period).append(',')
            it.append(calcConfig.percent).append("%)")
        }
        if (singleLine) {
            // The single-line form prints slot 2 (lower band) and then slot 1 (upper band), joined
            // by a dash; the center value is not shown.
            val percentValue = envPoint?.valueAt(2)
            val midValue = envPoint?.valueAt(1)
            val midString = StringBuilder().also {
                it.append(' ').append(formatFixed(dp, percentValue))
                it.append('-').append(formatFixed(dp, midValue))
            }
            return arrayOf(
                LegendChunk(
                    sb.toString() + midString,
                    lineConfig.style.color
                ),
            )
        }
        val mv = envPoint?.valueAt(0)
        val uv = envPoint?.valueAt(1)
        val lv = envPoint?.valueAt(2)
        return arrayOf(
            LegendChunk(
                sb.toString(), lineConfig.style.color
            ),
            LegendChunk(
                StringBuilder().also {
                    it.append(if (Dict.isEnglish) "Center Line" else "中央線").append(':')
                    it.append(formatFixed(dp, mv))
                }.toString(), lineConfig.style.color
            ),
            LegendChunk(
                StringBuilder().also {
                    it.append(if (Dict.isEnglish) "Upper Band" else "上限").append(':')
                    it.append(formatFixed(dp, uv))
                }.toString(), bandConfig.upperStyle.color
            ),
            LegendChunk(
                StringBuilder().also {
                    it.append(if (Dict.isEnglish) "Lower Band" else "下限").append(':')
                    it.append(formatFixed(dp, lv))
                }.toString(), bandConfig.lowerStyle.color
            ),
        )
    }

    override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)
        // Assigned before the plotters' prepare calls, which receive this same context.
        prepContext.dataSet = dataSet

        bandPlotter.prepare(prepContext, bandConfig)
        linePlotter.prepare(prepContext, lineConfig)
    }

    override fun createPoint(): Point = EnvPoint()

    override fun calcPoint(inPoint: Point, outPoint: Point, adapter: Adapter): Point {
        val price = Adapter.extractValue(inPoint)
        val point = outPoint as EnvPoint
        val sma = smaCalc
        sma.addValue(price)
        val ma = sma.average()
        // Example: envPercent 2.5 and an average of 100 give 0.025, so slot 1 becomes 102.5 and
        // slot 2 becomes 97.5.
        val percent = envPercent * 0.01
        point.setValue(0, ma)
        point.setValue(1, ma + percent * ma)
        point.setValue(2, ma - percent * ma)
        return point
    }

    override fun resetCalc() {
        val calcConfig = calcConfig as CalcConfig
        envPercent = calcConfig.percent.toDouble()
        smaCalc.resetWithPeriod(calcConfig.period)
    }
    /**
     * Each access casts plotConfigs, so it throws if plotConfigs is not EnvRender.PlotConfigs or
     * if the lateinit field was never set.
     */
    private val bandConfig: Band2Plotter.Config
        get() = (plotConfigs as PlotConfigs).bandConfig
    private val lineConfig: LinePlotter.Config
        get() = (plotConfigs as PlotConfigs).lineConfig
}
