/*
 * Computes an Aroon oscillator from each point's high and low and draws it as two lines over fixed
 * horizontal level lines. resetCalc passes the configured period to aroonCalc and sizes its high
 * and low histories to period + 1. calcPoint reads values 3 and 4 of the source point and writes
 * the callback's up and down results into slots 0 and 1 of an AroonPoint. The line configs read
 * those slots by valueIndex, and the legend shows them with two decimals.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.calc.AroonCalc
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.data.Point2Values
import com.norvotor.chartfragment.formatFixed
import com.norvotor.chartfragment.plotter.HLinePlotter
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

class AroonRender(name: String) : RenderOscillator(name) {

    class Adapter : Render.Adapter()

    class AroonPoint : Point2Values()

    open class CalcConfig(adapter: Render.Adapter) : Render.CalcConfig(adapter) {
        var period: Int = 0
    }

    abstract class PlotConfigs : Render.PlotConfigs() {
        /**
         * The up line reads slot 0 and the down line reads slot 1, in the same order that
         * calcPoint writes them.
         */
        var upLineConfig: LinePlotter.Config = LinePlotter.Config(StylePair(-0x10000, 3), valueIndex = 0)
        var downLineConfig: LinePlotter.Config = LinePlotter.Config(StylePair(-0xff0100, 3), valueIndex = 1)
        /**
         * Level lines are placed at 30 and 70 and use the same style arguments as the down line.
         */
        var levelLineConfig: HLinePlotter.Config = HLinePlotter.Config(StylePair(-0xff0100, 3),
                arrayOf(30f, 70f))
    }

    val aroonCalc = AroonCalc()

    val upPlotter  :LinePlotter = LinePlotter(false)
    val downPlotter:LinePlotter = LinePlotter(false)
    val levelLinePlotter:HLinePlotter = HLinePlotter()

    /**
     * Later plotters draw over earlier ones, so the level lines sit beneath both Aroon lines.
     */
    override fun draw(drawContext: DrawContext) {
        levelLinePlotter.draw(drawContext, (plotConfigs as PlotConfigs).levelLineConfig)
        upPlotter.draw(drawContext, (plotConfigs as PlotConfigs).upLineConfig)
        downPlotter.draw(drawContext, (plotConfigs as PlotConfigs).downLineConfig)
    }

    override fun getLegendChunks(drawContext: DrawContext, compact: Boolean): Array<LegendChunk> {
        // Without this render's CalcConfig there is no period to show, so the legend is empty. A
        // missing point leaves st null, and null is passed to formatFixed.
        val cfg = calcConfig as? CalcConfig ?: return emptyArray()
        val st = getPoint(drawContext) as? AroonPoint
        return arrayOf(
                LegendChunk(StringBuilder("AROON(").append(cfg.period).append(") ")
                        .append(if (Dict.isEnglish) "Up" else "\u4e0a").append(':')
                        .append(formatFixed(2, st?.valueAt(0))).toString(),
                            (plotConfigs as PlotConfigs).upLineConfig.style.color
                ),
                LegendChunk(StringBuilder().append(if (Dict.isEnglish) "Down" else "\u4e0b").append(':')
                        .append(formatFixed(2, st?.valueAt(1))).toString(),
                            (plotConfigs as PlotConfigs).downLineConfig.style.color
                )
        )
    }

    override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)
        // The data set is put on the shared context before the plotters prepare with it.
        prepContext.dataSet = dataSet

        levelLinePlotter.prepare(prepContext, (plotConfigs as PlotConfigs).levelLineConfig)
        upPlotter.prepare(prepContext, (plotConfigs as PlotConfigs).upLineConfig)
        downPlotter.prepare(prepContext, (plotConfigs as PlotConfigs).downLineConfig)

        // This is written after every plotter has prepared, so -1 is the value left in decimals.
        prepContext.minMax.decimals = -1
    }

    override fun createPoint(): Point = AroonPoint()

    override fun calcPoint(point: Point, outPoint: Point, adapter: Render.Adapter): Point {
        // If the adapter is not this class's Adapter type, outPoint is returned without any
        // calculation.
        @Suppress("NAME_SHADOWING") val adapter = adapter as? Adapter ?: return outPoint
        val result = outPoint as AroonPoint
        val high = point.valueAt(3)
        val low = point.valueAt(4)
        // The callback stores the up result in slot 0 and the down result in slot 1 of result.
        aroonCalc.computeAroon(high, low) { ups, downs ->
            result.setValue(0, ups)
            result.setValue(1, downs)
        }
        return result
    }

    override fun resetCalc() {
        val cfg = calcConfig as? CalcConfig ?: return
        val period = cfg.period
        aroonCalc.period = period
        // Each history holds period + 1 entries, so a period of 14 keeps 15 highs and 15 lows.
        val hci = period+1
        aroonCalc.highHist.initPeriod(hci)
        aroonCalc.lowHist.initPeriod(hci)
    }
}
