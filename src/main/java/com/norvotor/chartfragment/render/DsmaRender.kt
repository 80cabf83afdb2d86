/*
 * Draws two simple moving averages of the same input series, each with its own period, as two
 * colored lines. calcPoint feeds every value to both SmaCalc instances. It stores the first
 * average in the point's first value and the second in slot 1, and the second line config reads
 * slot 1 through its value extractor. resetCalc applies the configured periods, and every config
 * access casts to this render's own config types.
 */
package com.norvotor.chartfragment.render

import android.graphics.Color
import com.norvotor.chartfragment.calc.SmaCalc
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.data.Point2Values
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext
import text.ComposeGroupHelper

class DsmaRender(chartTypeId : String) : RenderIndicator(chartTypeId) {
    class DsmaPoint : Point2Values()
    open class PlotConfigs : RenderConfig.PlotWithTwoLines() {
        init {
            lineConfig = LinePlotter.Config(StylePair(Color.RED, 3))
            secondLineConfig = LinePlotter.Config(StylePair(Color.GREEN, 3),
                { p -> (p as? DsmaPoint)?.valueAt(1) ?: Double.NaN })
        }
    }
    open class CalcConfig(period : Int) : RenderConfig.CalcWithTwoPeriods(period)
    private val firstPlotter = LinePlotter(false)
    private val secondPlotter = LinePlotter(false)
    override fun draw(drawContext: DrawContext) {
        firstPlotter.draw(drawContext, (plotConfigs as PlotConfigs).lineConfig)
        secondPlotter.draw(drawContext, (plotConfigs as PlotConfigs).secondLineConfig)
    }
    override fun getLegendChunks(drawContext: DrawContext, isScale: Boolean) : Array<Render.LegendChunk> {
        // Unlike a safe cast, this throws if calcConfig is not a DsmaRender.CalcConfig.
        val calcConfig = calcConfig as CalcConfig
        val point = (getPoint(drawContext) as? DsmaPoint)
        // Both legend values use the same decimals, taken from the draw context's min-max state.
        val digits = drawContext.minMax.decimals

        return arrayOf(
            Render.LegendChunk(ComposeGroupHelper.formatValue(point?.firstValue, digits,
                StringBuilder("SMA(").append(calcConfig.period).append("):")),
                (plotConfigs as PlotConfigs).lineConfig.style.color),
            Render.LegendChunk(ComposeGroupHelper.formatValue(point?.valueAt(1), digits,
                StringBuilder("SMA(").append(calcConfig.secondPeriod).append("):")),
                (plotConfigs as PlotConfigs).secondLineConfig.style.color))
    }

    /**
     * Built with period 1; resetCalc sets the configured periods before a calculation pass.
     */
    private val firstSma = SmaCalc(1)
    private val secondSma = SmaCalc(1)
    override fun resetCalc() {
        val calcConfig = calcConfig as CalcConfig
        firstSma.resetWithPeriod(calcConfig.period)
        secondSma.resetWithPeriod(calcConfig.secondPeriod)
    }
    override fun prepare(context: PrepContext) {
        super.prepare(context)
        context.dataSet = dataSet
        firstPlotter.prepare(context, (plotConfigs as PlotConfigs).lineConfig)
        secondPlotter.prepare(context, (plotConfigs as PlotConfigs).secondLineConfig)
    }
    override fun createPoint() : Point = DsmaPoint()

    override fun calcPoint(inPoint: Point, outPoint: Point, adapt: Render.Adapter) : Point {
        val data = Render.Adapter.extractValue(inPoint)
        val dsmaPoint = outPoint as DsmaPoint
        dsmaPoint.firstValue = firstSma.addAndGetAverage(data)
        // Both averages take every data value, so each one follows its own period over the same
        // series.
        dsmaPoint.setValue(1, secondSma.addAndGetAverage(data))
        return dsmaPoint
    }
}
