/*
 * Fills the light-theme render configs inherited from RenderPlotConfigsMap. Each block looks up a
 * config by its string key, casts it to that render's PlotConfigs type, then assigns plotter
 * styles and the base class's sessionConfig. Every lookup depends on the base map already holding
 * an entry under that key with the matching type. An entry of another type makes the cast throw
 * during construction, so no theme object is built.
 */
package com.norvotor.chartfragment.configs

import android.graphics.Color
import com.norvotor.chartfragment.plotter.BarPlotter
import com.norvotor.chartfragment.plotter.BreathCyclePlotter
import com.norvotor.chartfragment.plotter.CandlePlotter
import com.norvotor.chartfragment.plotter.HRLinePlotter
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.plotter.VolumePlotter
import com.norvotor.chartfragment.render.BarChartRender
import com.norvotor.chartfragment.render.BreathCycleRender
import com.norvotor.chartfragment.render.CandleChartRender
import com.norvotor.chartfragment.render.HRLineChartRender
import com.norvotor.chartfragment.render.LineChartRender
import com.norvotor.chartfragment.render.MsmaRender
import com.norvotor.chartfragment.render.PerfChartRender

class RenderPlotLightConfigsMap : RenderPlotConfigsMap() {

    init {
        VolumePlotter.Config(Color.rgb(105, 104, 112), Color.rgb(163, 162, 170))

        // StylePair(Color.BLUE, 3) is a blue stroke of width 3. The single-line plotters below use
        // the same pattern of a color followed by a width.
        val lineChart = getConfig("LineChart") as LineChartRender.PlotConfigs
        lineChart.lineConfig = LinePlotter.Config(StylePair(Color.BLUE, 3))
        // Every render configured in this block receives the same sessionConfig value from the
        // base class.
        lineChart.sessionConfig = sessionConfig

        val hrLineChart = getConfig("HRLineChart") as HRLineChartRender.PlotConfigs
        hrLineChart.hrLineConfig = HRLinePlotter.Config(StylePair(Color.BLUE, 3))
        hrLineChart.sessionConfig = sessionConfig

        val breathCycle = getConfig("BreathCycle") as BreathCycleRender.PlotConfigs
        breathCycle.breathCycleConfig = BreathCyclePlotter.Config(StylePair(Color.CYAN, 3))
        breathCycle.sessionConfig = sessionConfig

        val candleChart = getConfig("CandleChart") as CandleChartRender.PlotConfigs
        // A candle config takes an outline StylePair followed by two more colors, here rgb(200, 0,
        // 0) and blue. AveCandleChart below gets an identical Config built as a separate instance.
        candleChart.candleConfig = CandlePlotter.Config(StylePair(Color.DKGRAY,3), Color.rgb(200, 0, 0),  Color.BLUE)
        candleChart.sessionConfig = sessionConfig

        val aveCandleChart = getConfig("AveCandleChart") as CandleChartRender.PlotConfigs
        aveCandleChart.candleConfig = CandlePlotter.Config(StylePair(Color.DKGRAY,3), Color.rgb(200, 0, 0),  Color.BLUE)
        aveCandleChart.sessionConfig = sessionConfig

        val barChart = getConfig("BarChart") as BarChartRender.PlotConfigs
        // BarPlotter.Config() is built with no arguments, so it keeps all of its defaults.
        barChart.barConfig = BarPlotter.Config()
        barChart.sessionConfig = sessionConfig

        val perfChart = getConfig("PerfChart") as PerfChartRender.PlotConfigs
        // The six PerfChart line configs are read here without being created, so only their style
        // is replaced. Each gets width 5 and a different color.
        perfChart.firstLineConfig.style = StylePair(Color.rgb(255, 0, 0), 5)
        perfChart.secondLineConfig.style = StylePair(Color.rgb(0, 255, 0), 5)
        perfChart.thirdLineConfig.style = StylePair(Color.rgb(0, 0, 255), 5)
        perfChart.fourthLineConfig.style = StylePair(Color.rgb(255, 255, 0), 5)
        perfChart.fifthLineConfig.style = StylePair(Color.rgb(0, 255, 255), 5)
        perfChart.sixthLineConfig.style = StylePair(Color.rgb(255, 0, 255), 5)


        // Ten colors written as ARGB hex ints. Their positions 0 to 9 line up with the ten Msma
        // line configs built below.
        val LINE_COLORS = intArrayOf(
                0xFF66B2FF.toInt(),
                0xFFFF0000.toInt(),
                0xFF00FF00.toInt(),
                0xFFFF00FF.toInt(),
                0xFF00FFFF.toInt(),
                0xFFB266FF.toInt(),
                0xFF888888.toInt(),
                0xFFcccccc.toInt(),
                0xFFFFB266.toInt(),
                0xFFCCCC00.toInt()
        )

        val msma = getConfig("Msma") as MsmaRender.PlotConfigs
        msma.lineConfigs = Array(10) {

            LinePlotter.Config(StylePair(LINE_COLORS[it], 3), valueIndex = it)
        }
    }
}
