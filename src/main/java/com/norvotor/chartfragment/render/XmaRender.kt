/*
 * Abstract base for moving-average lines. A subclass supplies the averaging engine through
 * xmaCalc(). Each bar's price goes through the engine, and the running average is stored in an
 * XmaPoint. A LinePlotter prepares and draws those points. resetCalc must run with a non-null
 * config before calculation, because it sizes the engine to the configured period.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.calc.XmaCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.data.Point1Value
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

abstract class XmaRender(title: String) : RenderIndicator(title) {

    abstract class PlotConfigs : RenderConfig.PlotWithOneLine()

    abstract class CalcConfig(period: Int) : RenderConfig.CalcWithPeriod(period)

    class XmaPoint : Point1Value()

    val plotter = LinePlotter(false)

    /**
     * Narrows the inherited config to this class's CalcConfig, throwing on a config of another
     * type.
     */
    final override val calcConfig: Render.CalcConfig? get() = super.calcConfig as CalcConfig?
    fun calcConfig(): CalcConfig? = super.calcConfig as CalcConfig?
    fun plotConfig(): LinePlotter.Config = (plotConfigs as PlotConfigs).lineConfig

    final override fun draw(drawContext: DrawContext) {
        plotter.draw(drawContext, plotConfig())
    }

    final override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)
        // The data set is placed on the context before the plotter prepares, so that the plotter
        // reads this render's points.
        prepContext.dataSet = dataSet
        plotter.prepare(prepContext, plotConfig())
    }

    final override fun createPoint(): Point = XmaPoint()

    final override fun calcPoint(point: Point, outPoint: Point, adapter: Render.Adapter): Point {
        (outPoint as XmaPoint).apply {
            val price = Render.Adapter.extractValue(point)
            // The engine keeps state between calls, so points must be fed in bar order after a
            // reset.
            value = xmaCalc().addAndGetAverage(price)
        }
        return outPoint
    }

    abstract fun xmaCalc(): XmaCalc

    final override fun resetCalc() {
        // Throws if no config has been set.
        xmaCalc().reset(calcConfig()!!.period)
    }
}
