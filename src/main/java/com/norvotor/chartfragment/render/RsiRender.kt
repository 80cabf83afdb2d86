/*
 * Computes a relative strength index for each point and draws it as a line over horizontal level
 * lines. resetCalc runs before each calculation pass and loads the period and the Wilder flag into
 * the shared RsiCalc. calcPoint then runs once per input point, in order, and carries lastValue,
 * the rolling gain/loss averagers and the smoothed prevGain/prevLoss from one call to the next.
 * prepare and draw pass the same line and level configs to their plotters.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.calc.RsiCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.data.Point1Value
import com.norvotor.chartfragment.plotter.HLinePlotter
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext
import text.ComposeGroupHelper

class RsiRender(modelKey: String) : RenderOscillator(modelKey) {

    open class CalcConfig(period: Int) : RenderConfig.CalcWithPeriod(period) {
        /** This determines whether "Wilder's" calculation is used or the classic method, when doing smoothed average. */
        var wilder: Boolean = false
    }

    abstract class PlotConfigs : Render.PlotConfigs() {
        lateinit var linePlot: LinePlotter.Config
        lateinit var hLinePlot: HLinePlotter.Config
    }

    class RsiPoint() : Point1Value()

    private val rsiCalc = RsiCalc()

    private val linePlotter = LinePlotter(false)
    private val hLinePlotter = HLinePlotter()

    override val calcConfig: CalcConfig? get() = super.calcConfig as CalcConfig?

    override fun resetCalc() {
        val period: Int = calcConfig!!.period
        val wilder: Boolean = calcConfig!!.wilder

        rsiCalc.period = period
        rsiCalc.gainSma.resetWithPeriod(period)
        rsiCalc.lossSma.resetWithPeriod(rsiCalc.period)

        rsiCalc.lastValue = Double.NaN
        /**
         * initialized copies the wilder flag. Only when it is true does filling the averagers end
         * the isFirst phase and switch to smoothing; otherwise every later point keeps feeding the
         * rolling averages.
         */
        rsiCalc.initialized = wilder
        rsiCalc.isFirst = true
        rsiCalc.prevGain = Double.NaN
        rsiCalc.prevLoss = Double.NaN
    }

    override fun prepare( prepContext: PrepContext) {
        super.prepare(prepContext)
        prepContext.dataSet = dataSet

        val plotConfig = (plotConfigs as PlotConfigs).linePlot
        linePlotter.prepare( prepContext, plotConfig )

        val hPlotConfig = (plotConfigs as PlotConfigs).hLinePlot
        hLinePlotter.prepare( prepContext, hPlotConfig )

        // Replaces any decimals value, including the 2 that RenderOscillator.prepare may have just
        // set.
        prepContext.minMax.decimals = -1
    }

    override fun createPoint(): Point = RsiPoint()

    override fun calcPoint(inPoint: Point, outPoint: Point, adapter: Adapter): Point {
        val rsiPoint = outPoint as RsiPoint
        val value = Adapter.extractValue(inPoint)
        var rsiValue = Double.NaN
        val change: Double

        val gainRoller = rsiCalc.gainSma
        var lossRoller = rsiCalc.lossSma

        // A NaN input leaves lastValue and all averages untouched, but an output value is still
        // derived from the current averages.
        if (!value.isNaN()) {
            // The first valid point only records lastValue, because there is no earlier value to
            // take a change from.
            if (!rsiCalc.lastValue.isNaN()) {
                // Example: previous 10 and current 12 give delta 2, so the gain is 2 and the loss
                // is 0; a current value of 9 gives a gain of 0 and a loss of 1.
                val delta = value - rsiCalc.lastValue
                change = if (delta < 0) -delta else 0.0
                val diff = if (delta >= 0) delta else 0.0

                if (!rsiCalc.isFirst) {
                    val prevGain = rsiCalc.prevGain
                    // Wilder smoothing example: period 14, prevGain 1.0 and a gain of 2 give
                    // (1.0*13+2)/14 ≈ 1.071.
                    rsiCalc.prevGain =
                        (prevGain * (rsiCalc.period - 1) + diff) / rsiCalc.period.toDouble()
                    rsiCalc.prevLoss =
                        (rsiCalc.prevLoss * (rsiCalc.period - 1) + change) / rsiCalc.period.toDouble()
                } else {
                    // While "isFirst", the averagers are filled to get the initial SMA values;
                    // in Wilder mode smoothing takes over once they are full.

                    gainRoller.addValue(diff)
                    lossRoller.addValue(change)

                    // Once both windows hold period values, their averages seed prevGain and
                    // prevLoss.
                    if (gainRoller.isFull && lossRoller.isFull) {
                        rsiCalc.prevGain = gainRoller.average()
                        rsiCalc.prevLoss = lossRoller.average()

                        if (rsiCalc.initialized) rsiCalc.isFirst = false
                    }
                }
            }

            rsiCalc.lastValue = value
        }

        // Both averagers full
        rsiValue = if (gainRoller.isFull && lossRoller.isFull) {
            // Example: prevGain 2 and prevLoss 1 give 100 - 100/3 ≈ 66.67. A zero loss gives 100,
            // and the result is NaN until both averagers are full.
            if (rsiCalc.prevLoss > 0) 100.0 - 100.0 / (1.0 + (rsiCalc.prevGain / rsiCalc.prevLoss))
            else 100.0
        } else {
            Double.NaN
        }

        rsiPoint.value = rsiValue
        return rsiPoint
    }

    override fun draw( drawContext: DrawContext) {
        val plotConfig = (plotConfigs as PlotConfigs).linePlot
        linePlotter.draw( drawContext, plotConfig )

        val hPlotConfig = (plotConfigs as PlotConfigs).hLinePlot
        hLinePlotter.draw( drawContext, hPlotConfig )
    }

    override fun getLegendChunks(drawContext: DrawContext, compact: Boolean): Array<LegendChunk> {
        // The cast has no null check, so a calc config must be registered for modelKey.
        val calc = super.calcConfig as CalcConfig
        val point = getPoint(drawContext)
        val rsiPoint = if (point is RsiPoint) point else null

        // The second string of each pair is used when Dict.isEnglish is false.
        val modeString = if ( calc.wilder) (if (Dict.isEnglish) "Wilder" else "\uff9c\uff72\uff99\uff80\uff9e\uff70")
            else (if (Dict.isEnglish) "Classic" else "\uff78\uff97\uff7c\uff6f\uff78")
        val text = StringBuilder("RSI(")
        ComposeGroupHelper.appendParams(text, calc.period, ", ", modeString, "):")

        val dValue = rsiPoint?.value
        val suffix = ComposeGroupHelper.formatValue(dValue, 3, text)

        val chunkDLine = LegendChunk(suffix, (plotConfigs as PlotConfigs).linePlot.style.color)
        return arrayOf(chunkDLine)
    }
}
