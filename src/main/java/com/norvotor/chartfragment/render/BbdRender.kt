/*
 * Computes a center line and two bands for each point. The point's extracted value goes to a
 * standard-deviation calculator, and the callback gives upper = ma + multiplier·dev and lower = ma
 * − multiplier·dev. resetCalc copies the multiplier and resets the calculator to the configured
 * period, so the bands' width follows the config only after it runs. The band plotter draws first
 * and the center line over it. The legend shows either one compact range or four separate values,
 * using the chart's decimal count.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.calc.StdDevCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.data.Point3Values
import com.norvotor.chartfragment.formatFixed
import com.norvotor.chartfragment.plotter.Band2Plotter
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

class BbdRender(name: String) : RenderIndicator(name) {

    class BbdPoint : Point3Values()

    open class CalcConfig(period: Int) : RenderConfig.CalcWithPeriod(period) {
        var multiplier: Float = 0f
    }

    abstract class PlotConfigs : Render.PlotConfigs() {
        lateinit var centerLineConfig: LinePlotter.Config

        lateinit var bandConfig: Band2Plotter.Config
    }

    val stdDevCalc = StdDevCalc(1)
    /**
     * This stays 1.0 until resetCalc copies in the config's multiplier.
     */
    var multiplier: Double = 1.0

    val centerLinePlotter: LinePlotter = LinePlotter(false)
    val bandPlotter      : Band2Plotter = Band2Plotter()
    val bandConfig: Band2Plotter.Config get() = (plotConfigs as PlotConfigs).bandConfig
    val centerLineConfig: LinePlotter.Config get() = (plotConfigs as PlotConfigs).centerLineConfig

    override fun draw(drawContext: DrawContext) {
        bandPlotter.draw(drawContext, bandConfig)
        centerLinePlotter.draw(drawContext, centerLineConfig)
    }

    override fun getLegendChunks(drawContext: DrawContext, compact: Boolean): Array<LegendChunk> {
        // This is a hard cast, so a calcConfig of any other type throws ClassCastException.
        val cfg: CalcConfig = calcConfig as CalcConfig// Convert it to BbdRender.CalcConfig
        val st = getPoint(drawContext) as? BbdPoint
        // The digit count follows the chart's minMax decimals instead of a fixed width.
        val digits = drawContext.minMax.decimals
        val bbdPeriodMsg =
                StringBuilder("BBD(").append(cfg.period).append(',').append(cfg.multiplier).append(')').toString()
        // The compact legend shows the period, the multiplier and a lower-upper range, for example
        // BBD(20,2.0) 98.50-101.50.
        return if (compact) arrayOf(
                LegendChunk(bbdPeriodMsg + StringBuilder(" ")
                        .append(formatFixed(digits, st?.valueAt(2))).append('-')
                        .append(formatFixed(digits, st?.valueAt(1))).toString(), centerLineConfig.style.color))
        else arrayOf(
                LegendChunk(bbdPeriodMsg, centerLineConfig.style.color),
                LegendChunk(
                        StringBuilder().append(if (Dict.isEnglish) "Center Line" else "\u4e2d\u592e\u7dda").append(": ")
                                .append(formatFixed(digits, st?.valueAt(0))).toString(), centerLineConfig.style.color),
                LegendChunk(
                        StringBuilder().append(if (Dict.isEnglish) "Upper Band" else "\u4e0a\u9650").append(':')
                                .append(formatFixed(digits, st?.valueAt(1))).toString(), bandConfig.upperStyle.color),
                LegendChunk(
                        StringBuilder().append(if (Dict.isEnglish) "Lower Band" else "\u4e0b\u9650").append(':')
                                .append(formatFixed(digits, st?.valueAt(2))).toString(), bandConfig.lowerStyle.color)
        )
    }

    override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)
        prepContext.dataSet = dataSet
        bandPlotter.prepare(prepContext, bandConfig)
        centerLinePlotter.prepare(prepContext, centerLineConfig)
    }

    override fun createPoint(): Point = BbdPoint()

    override fun calcPoint(point: Point, outPoint: Point, adapter: Render.Adapter): Point {
        val value: Double = Render.Adapter.extractValue(point)
        val result = outPoint as BbdPoint
        // For example, ma 100, dev 2 and multiplier 1.5 give an upper band of 103 and a lower band
        // of 97.
        stdDevCalc.addAndNotify(value) { ma, dev ->
            result.setValue(0, ma)
            result.setValue(1, ma + multiplier * dev)
            result.setValue(2, ma - multiplier * dev)
        }
        return result
    }

    override fun resetCalc() {
        val cfg: CalcConfig = calcConfig as CalcConfig// Convert it to BbdRender.CalcConfig
        // The Float multiplier is widened to Double and used for every later point.
        multiplier = cfg.multiplier.toDouble()
        stdDevCalc.resetWithPeriod(cfg.period)
    }
}
