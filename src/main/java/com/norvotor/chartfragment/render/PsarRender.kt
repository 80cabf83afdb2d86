/*
 * Computes a parabolic stop-and-reverse line from each point's high and low and draws it as
 * points. calcPoint keeps all running state (stop value, extreme point, acceleration factor, trend
 * direction and two start-up flags) in calc, so points must be fed oldest first after resetCalc.
 * resetCalc copies the acceleration settings from a CalcConfig and restarts that state. prepare
 * hands the data set to plotter before draw runs, and the legend shows the current value with its
 * parameters.
 */
package com.norvotor.chartfragment.render

import android.graphics.Color
import com.norvotor.chartfragment.calc.PsarCalc
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.data.Point2Values
import com.norvotor.chartfragment.plotter.PointPlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext
import text.ComposeGroupHelper

class PsarRender(name: String) : RenderIndicator(name) {
    class PsarPoint : Point2Values()

    class Adapter : Render.Adapter()

    open class CalcConfig(adapter: Render.Adapter) : Render.CalcConfig(adapter) {
        var accelerationStart = 0.0
        var accelerationStep = 0.0
        var accelerationMax = 0.0
    }

    abstract class PlotConfigs : Render.PlotConfigs() {
        var config: PointPlotter.Config = PointPlotter.Config(StylePair(Color.RED, 3))
    }

    val plotter = PointPlotter()
    /**
     * Defaults used until resetCalc runs with a CalcConfig; if calcConfig is any other type,
     * resetCalc returns early and these values stay in force.
     */
    val calc: PsarCalc = PsarCalc().apply {
        accelerationStart = 0.02
        accelerationStep = 0.02
        accelerationMax = 0.2
        af = 0.02
        sar = Double.NaN
        extremePoint = Double.NaN
        awaitingFirst = true
        uptrend = true
        reset = true
    }

    override fun createPoint(): Point {
        return PsarPoint()
    }

    override fun calcPoint(
        point: Point,
        outPoint: Point,
        adapter: Render.Adapter
    ): Point {
        var outPoint: Point = outPoint
        // Only this class's own Adapter triggers a calculation; any other adapter gets outPoint
        // back untouched. The cast below throws if outPoint is not a PsarPoint.
        if (adapter is Adapter) {
            val output = outPoint as PsarPoint

            val high = point!!.valueAt(HIGH_INDEX)
            val low = point.valueAt(LOW_INDEX)

            // Start-up runs in two stages: the reset point outputs NaN, then points output NaN
            // until one has a usable high and low. That point seeds extremePoint with its high and
            // sar with its low, and it outputs that low.
            if (calc.reset) {
                // the first point after a reset yields no value
                calc.reset = false
                calc.sar = Double.NaN
            } else if (calc.awaitingFirst) {
                // start from the first bar with both high and low present
                val waterMark = high + low
                if (!waterMark.isNaN()) {
                    calc.awaitingFirst = false
                    calc.extremePoint = high
                    calc.sar = low
                }
            } else {
                var sar = calc.sar
                val extreme = calc.extremePoint
                if (calc.uptrend) {
                    // When the uptrend breaks, the new stop starts at the old extreme and moves
                    // toward this low by the starting factor, but never below this bar's high.
                    // Example: extreme 110, low 100, factor 0.02 gives 109.8; with a high of 111
                    // the stop becomes 111.
                    if (low < sar) {
                        // trend reverses downwards
                        calc.uptrend = false
                        calc.extremePoint = low
                        calc.af = calc.accelerationStart

                        sar = extreme + calc.af * (low - extreme)

                        calc.sar = if (high > sar) high else sar
                    } else {
                        calc.uptrend = true
                        // A new high moves the extreme and raises the factor by one step, capped
                        // at the maximum: 0.18 + 0.02 = 0.20 is not below a 0.2 maximum, so the
                        // factor becomes 0.2.
                        if (high > extreme) {
                            calc.extremePoint = high
                            val step = calc.af + calc.accelerationStep
                            calc.af = if (step < calc.accelerationMax) step else calc.accelerationMax
                        }
                        // The stop moves toward the possibly updated extreme by the current
                        // factor: stop 100, extreme 110, factor 0.04 gives 100.4. It is then
                        // capped at this bar's low.
                        sar = sar + calc.af * (calc.extremePoint - sar)
                        calc.sar = if (low < sar) low else sar
                    }
                } else {
                    // Mirrors the uptrend branch: a high above the stop flips to an uptrend, and
                    // the new stop is kept at or below this bar's low.
                    if (high > sar) {
                        // trend reverses upwards
                        calc.uptrend = true
                        calc.extremePoint = high
                        calc.af = calc.accelerationStart

                        sar = extreme + calc.af * (high - extreme)

                        calc.sar = if (low < sar) low else sar
                    } else {
                        calc.uptrend = false
                        if (low < extreme) {
                            calc.extremePoint = low
                            val step = calc.af + calc.accelerationStep
                            calc.af = if (step < calc.accelerationMax) step else calc.accelerationMax
                        }
                        sar = sar + calc.af * (calc.extremePoint - sar)
                        calc.sar = if (high > sar) high else sar
                    }
                }
            }
            // Every branch ends here, so the output is NaN until the seeding point.
            output.firstValue = calc.sar

            outPoint = output
        }
        return outPoint
    }

    override fun resetCalc() {
        val aStart: Double
        val aStep: Double
        val aMax: Double
        val config = calcConfig

        if (config is CalcConfig) {
            aStart = config.accelerationStart
            aStep = config.accelerationStep
            aMax = config.accelerationMax
        } else {
            // Without a CalcConfig nothing is reset, and calculation continues from the existing
            // state.
            return
        }

        calc.accelerationStart = aStart
        calc.accelerationStep = aStep
        calc.accelerationMax = aMax
        // The factor restarts at the configured start. The reset flag makes the next point output
        // NaN before seeding begins.
        calc.af = calc.accelerationStart
        calc.sar = Double.NaN
        calc.extremePoint = Double.NaN

        calc.awaitingFirst = true
        calc.uptrend = true
        calc.reset = true
    }

    public override fun draw(drawContext: DrawContext) {
        // The cast throws ClassCastException if plotConfigs is not a PsarRender.PlotConfigs.
        plotter.draw(drawContext, (plotConfigs as PlotConfigs).config)
    }

    override fun getLegendChunks(
        drawContext: DrawContext,
        highlight: Boolean
    ): Array<LegendChunk> {
        val calcConfig: CalcConfig
        val config = this.calcConfig

        if (config is CalcConfig) {
            calcConfig = config
        } else {
            return emptyArray()
        }

        val point = getPoint(drawContext)

        val psarPoint = point as? PsarPoint
        // One decimal more than the chart's value range uses.
        val decimalDigits = drawContext.minMax.decimals + 1

        return arrayOf(
            LegendChunk(
                ComposeGroupHelper.formatValue(
                    psarPoint?.firstValue,
                    decimalDigits,
                    StringBuilder("PSAR(").append(
                        calcConfig.accelerationStart
                    ).append(", ").append(calcConfig.accelerationStep).append(", ").append(
                        calcConfig.accelerationMax
                    ).append("):")
                ),
                (plotConfigs as PlotConfigs).config.style.color
            )
        )
    }

    override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)
        prepContext.dataSet = dataSet
        plotter.prepare(prepContext, (plotConfigs as PlotConfigs).config)
    }

    companion object {
        /**
         * Value positions read as the high and the low in calcPoint.
         */
        private const val HIGH_INDEX = 3
        private const val LOW_INDEX = 4
    }
}
