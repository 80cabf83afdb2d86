/*
 * Computes a stochastic oscillator per point and draws a %K line and a %D line over horizontal
 * levels, which default to 30 and 70. resetCalc reconfigures the shared StocCalc from the calc
 * config before each calculation pass. calcPoint then feeds each point's high, low and close
 * through the StocCalc averagers in input order, keeping kValue, dValue and rawValue across calls.
 * Each StocPoint stores those three values at indices 0, 1 and 2, and the legend chooses which
 * indices to show from the slow flag.
 */
package com.norvotor.chartfragment.render

import android.graphics.Color
import com.norvotor.chartfragment.calc.StocCalc
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.data.Point3Values
import com.norvotor.chartfragment.formatFixed
import com.norvotor.chartfragment.plotter.HLinePlotter
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext
import kotlin.math.abs
import text.ComposeGroupHelper

class StocRender(modelKey: String) : RenderOscillator(modelKey) {

    class Adapter() : Render.Adapter()

    open class CalcConfig(
        val kPeriod: Int,
        val dPeriod: Int,
        val smoothPeriod: Int,
        val slow : Boolean
        ) : Render.CalcConfig(Adapter() )

    class StocPoint() : Point3Values()

    abstract class PlotConfigs : Render.PlotConfigs() {
        var kLinePlot = LinePlotter.Config(StylePair(Color.RED, 3))
        var dLinePlot = LinePlotter.Config(StylePair(Color.GREEN, 3))
        var levelPlot = HLinePlotter.Config(StylePair(Color.GREEN, 3), arrayOf(30f, 70f))
    }

    /**
     * These getters re-read the plot configs on every access, so prepare, draw and the legend all
     * see configs replaced at any time.
     */
    val dLineConfig; get() = (plotConfigs as PlotConfigs).dLinePlot
    val kLineConfig; get() = (plotConfigs as PlotConfigs).kLinePlot

    private val stocCalc = StocCalc()

    private val kLinePlotter = LinePlotter(false)
    private val dLinePlotter = LinePlotter(false)
    private val hLinePlotter = HLinePlotter()

    override val calcConfig: CalcConfig? get() = super.calcConfig as CalcConfig?

    override fun resetCalc() {

        stocCalc.configure(calcConfig!!.kPeriod, calcConfig!!.dPeriod, calcConfig!!.smoothPeriod, calcConfig!!.slow)
    }

    override fun prepare( prepContext: PrepContext) {
        super.prepare(prepContext)
        prepContext.dataSet = dataSet

        val plotConfig = (plotConfigs as PlotConfigs).levelPlot
        hLinePlotter.prepare( prepContext, plotConfig )

        val plotConfigK = kLineConfig
        kLinePlotter.prepare( prepContext, plotConfigK )

        val plotConfigD = dLineConfig
        dLinePlotter.prepare( prepContext, plotConfigD )

        // Replaces any decimals value, including the 2 that RenderOscillator.prepare may have just
        // set.
        prepContext.minMax.decimals = -1
    }

    override fun createPoint(): Point = StocPoint()

    override fun calcPoint(inPoint: Point, outPoint: Point, adapter: Render.Adapter): Point {
        // With any other adapter or point type, the point is returned unchanged.
        if (adapter is StocRender.Adapter && outPoint is StocRender.StocPoint) {
            val specificAdapter: Adapter = adapter

            // Input value index 0 is used as the close, 3 as the high and 4 as the low.
            val closeValue = inPoint!!.valueAt(0)
            val high = inPoint.valueAt(3)
            val low = inPoint.valueAt(4)

            // If any of the three is NaN, no averager advances and the previous kValue, dValue and
            // rawValue are written again.
            if (!closeValue.isNaN() && !high.isNaN() && !low.isNaN()) {

                val highSma = stocCalc.highCalc
                highSma.addValue(high)
                val lowSma = stocCalc.lowCalc
                lowSma.addValue(low)

                // Until both windows are full, kValue keeps its previous value. Example: highest
                // 110, lowest 90 and close 105 give (105-90)*100/20 = 75; a range within 1e-10 of
                // zero gives 100.
                if ( highSma.isFull && lowSma.isFull) {
                    val denom = highSma.highest - lowSma.lowest
                    stocCalc.kValue = if (abs(denom) > 1.0E-10) (closeValue - lowSma.lowest) * 100.0 / denom
                    else 100.0
                }

                // dValue averages recent kValues and is updated on every valid point, including
                // those before kValue is first computed.
                val kSlowAverager = stocCalc.kSma
                kSlowAverager.addValue(stocCalc.kValue)
                stocCalc.dValue = kSlowAverager.average()

                val dValue = stocCalc.dValue
                // rawValue changes only in slow mode, where it averages recent dValues; in fast
                // mode index 2 keeps whatever value StocCalc holds.
                if ( stocCalc.slow) {
                    val dSlowAverager = stocCalc.dSma
                    dSlowAverager.addValue(dValue)
                    stocCalc.rawValue = dSlowAverager.average()
                }
            }

            outPoint.setValue(0, stocCalc.kValue)
            outPoint.setValue(1, stocCalc.dValue)
            outPoint.setValue(2, stocCalc.rawValue)
        }

        return outPoint
    }

    override fun draw( drawContext: DrawContext) {
        val plotConfig = (plotConfigs as PlotConfigs).levelPlot
        hLinePlotter.draw( drawContext, plotConfig )

        val plotConfigK = kLineConfig
        kLinePlotter.draw( drawContext, plotConfigK )

        val plotConfigD = dLineConfig
        dLinePlotter.draw( drawContext, plotConfigD )
    }

    override fun getLegendChunks(drawContext: DrawContext, compact: Boolean) : Array<LegendChunk> {
        val calcConfig = super.calcConfig as CalcConfig
        val point = getPoint(drawContext)
        val stocPoint = if (point is StocPoint) point else null

        val dPeriod = calcConfig.dPeriod
        val kPeriod = calcConfig.kPeriod

        // The slow legend shows stored index 1 as %K and index 2 as %D and adds smoothPeriod to
        // the label. The fast legend shows indices 0 and 1.
        return if ( calcConfig.slow) {

            // Slow STOC ("SSTOC")
            val text = StringBuilder("SSTOC(").append(kPeriod).append(',').append(dPeriod).append(',')
                .append(calcConfig.smoothPeriod).append(") %K:")
            val valueK = stocPoint?.valueAt(1)

            val chunkK = LegendChunk(ComposeGroupHelper.formatValue(valueK, 3, text), kLineConfig.style.color)

            val valueD = stocPoint?.valueAt(2)
            // %D is formatted by formatFixed with 3, separately from the StringBuilder prefix used
            // for %K.
            val suffixD = "%D:" + formatFixed(3, valueD)

            val chunkD = LegendChunk(suffixD, dLineConfig.style.color)
            arrayOf(chunkK, chunkD)
        } else {

            // Fast STOC ("FSTOC")
            val text = StringBuilder("FSTOC(").append(kPeriod).append(',').append(dPeriod).append(") %K:")
            val valueK = stocPoint?.valueAt(0)
            val suffixK = ComposeGroupHelper.formatValue(valueK, 3, text)

            val chunkK = LegendChunk(suffixK, kLineConfig.style.color)

            val valueD = stocPoint?.valueAt(1)
            val textD = "%D:" + formatFixed(3, valueD)

            val chunkD = LegendChunk(textD, dLineConfig.style.color)

            arrayOf(chunkK, chunkD)
        }
    }

}
