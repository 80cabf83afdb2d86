/*
 * Base for chart-type renders that adds up to three overlay plotters: sessions, a last-value
 * marker and a stop line. prepare decides from the chart config and the data period which overlays
 * apply. It creates their plotters on first use, sets them to null when an overlay is off, and
 * prepares each one. draw then draws whichever plotters exist. firstValidValue supplies the value
 * the last-value marker and zoom use.
 */
package com.norvotor.chartfragment.render

import android.graphics.Color
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.data.RawDataProvider
import com.norvotor.chartfragment.plotter.LastValuePlotter
import com.norvotor.chartfragment.plotter.SessionPlotter
import com.norvotor.chartfragment.plotter.StopLinePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.Period
import com.norvotor.chartfragment.types.PrepContext

abstract class RenderChart(name: String) : RenderWithThread(name) {
    var sessionPlotter: SessionPlotter? = null
    var lastValuePlotter: LastValuePlotter? = null
    var stopLinePlotter: StopLinePlotter? = null
    var intraday = false

    abstract class PlotConfigs : Render.PlotConfigs() {
        lateinit var sessionConfig: SessionPlotter.Config
    }

    public override fun draw(drawContext: DrawContext) {
        if (intraday) {
            // Sessions are drawn only when the last prepare found intraday data and the configs
            // are this class's PlotConfigs.
            val plotConfigs:PlotConfigs? = this.plotConfigs as? PlotConfigs

            plotConfigs?.let { pc ->
                sessionPlotter?.draw(drawContext, pc.sessionConfig)
            }
        }
        lastValuePlotter?.let { lvp ->
            lvp.draw(drawContext, lvp.config)
        }

        stopLinePlotter?.also { slp ->
            slp.draw(drawContext, slp.config)
        }
    }

    final override val type: Type = Type.Chart

    override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)

        val configProvider = configProvider

        if (configProvider != null) {
            val chartConfig = configProvider.chartConfig
            // With other config types, prepare stops here, leaving dataSet and all plotters as
            // they were.
            val plotConfigs:PlotConfigs = plotConfigs as? PlotConfigs ?:return
            prepContext.dataSet = dataSet
            val dataProvider = dataProvider
            // sessions are only drawn for periods shorter than a day
            intraday = dataProvider is RawDataProvider && dataProvider.dataSource
                .period.seconds < Period.DAY.seconds

            if (intraday) {
                var sp = sessionPlotter
                if (sp == null) {
                    sp = SessionPlotter()
                    sessionPlotter = sp
                }
                sp.prepare(prepContext, plotConfigs.sessionConfig)
            } else {
                // The session plotter is dropped, so the next intraday prepare builds a new one.
                sessionPlotter = null
            }

            if (chartConfig.showLastValue) {
                var lvp = lastValuePlotter

                if (lvp == null) {
                    lvp = LastValuePlotter()
                    lastValuePlotter = lvp
                }

                // lvp is non-null by this point, so this block always runs.
                lvp?.also { lastValuePlotter ->
                    prepContext.lastValue = firstValidValue()

                    lastValuePlotter.config.also { config ->
                        config.style = chartConfig.theme?.redStyle ?: StylePair(Color.GRAY, 3)
                        config.enabled = chartConfig.lastValueEnabled

                        lastValuePlotter.prepare(prepContext, config)
                    }
                }
            } else {
                lastValuePlotter = null
                // With the marker off, the last value is still supplied when zoomOnFirstValid asks
                // for it.
                if (chartConfig.zoomOnFirstValid) {
                    prepContext.lastValue = firstValidValue()
                }
            }

            if (chartConfig.showStopLine) {
                var slp = stopLinePlotter

                if (slp == null) {
                    slp = StopLinePlotter()
                    stopLinePlotter = slp
                }

                slp?.also { stopLinePlotter ->
                    stopLinePlotter.config.also { config ->
                        config.style = chartConfig.theme?.lightRedStyle ?: StylePair(Color.GRAY, 3)
                        config.chartConfig = chartConfig
                        stopLinePlotter.prepare(prepContext, config)
                    }
                }
            }
        }
    }

    /**
     * Reads value 0 of the newest point. If that is NaN, it walks back one point at a time until
     * it finds a finite value. Example: newest values NaN, NaN, then 5.0 return 5.0 at i = 2. If
     * none is finite, the last value checked is returned, so the result can be NaN or infinite.
     */
    fun firstValidValue(): Double {
        var value: Double

        value = (dataSet.pointFromEnd(0)?.valueAt(0) ?: Double.NaN)

        if (value.isNaN()) {
            val count = dataSet.size

            for (i in 1 until count) {
                value = (dataSet.pointFromEnd(i)?.valueAt(0) ?: Double.NaN)

                if (!value.isInfinite() && !value.isNaN()) {
                    break
                }
            }
        }
        return value
    }
}
