/*
 * Builds a set of chart styles by overwriting colors, stroke values and horizontal levels in the
 * per-chart configuration objects that RenderPlotConfigsMap holds. Entries read with getConfig are
 * cast to their render's PlotConfigs type and changed in place. Keys assigned through configMap
 * instead get a newly built configuration, which replaces whatever the key held. The work happens
 * once, in init, so the map is finished as soon as the object is constructed.
 */
package com.norvotor.chartfragment.configs

import android.graphics.Color
import com.norvotor.chartfragment.plotter.Band2Plotter
import com.norvotor.chartfragment.plotter.BarPlotter
import com.norvotor.chartfragment.plotter.BreathCyclePlotter
import com.norvotor.chartfragment.plotter.CandlePlotter
import com.norvotor.chartfragment.plotter.HLinePlotter
import com.norvotor.chartfragment.plotter.HRLinePlotter
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.plotter.PointPlotter
import com.norvotor.chartfragment.plotter.PvpPlotter
import com.norvotor.chartfragment.plotter.SimpleForestPlotter
import com.norvotor.chartfragment.plotter.VolumePlotter
import com.norvotor.chartfragment.render.AroonRender
import com.norvotor.chartfragment.render.BarChartRender
import com.norvotor.chartfragment.render.BbdRender
import com.norvotor.chartfragment.render.BreathCycleRender
import com.norvotor.chartfragment.render.CandleChartRender
import com.norvotor.chartfragment.render.DmiRender
import com.norvotor.chartfragment.render.DsmaRender
import com.norvotor.chartfragment.render.EmaRender
import com.norvotor.chartfragment.render.EnvRender
import com.norvotor.chartfragment.render.ForestRender
import com.norvotor.chartfragment.render.HRLineChartRender
import com.norvotor.chartfragment.render.IkhRender
import com.norvotor.chartfragment.render.KchRender
import com.norvotor.chartfragment.render.LineChartRender
import com.norvotor.chartfragment.render.MacdRender
import com.norvotor.chartfragment.render.MomRender
import com.norvotor.chartfragment.render.MsmaRender
import com.norvotor.chartfragment.render.OneLineOscRender
import com.norvotor.chartfragment.render.PerfChartRender
import com.norvotor.chartfragment.render.PsarRender
import com.norvotor.chartfragment.render.PvpRender
import com.norvotor.chartfragment.render.RocRender
import com.norvotor.chartfragment.render.RsiRender
import com.norvotor.chartfragment.render.SmaRender
import com.norvotor.chartfragment.render.StocRender
import com.norvotor.chartfragment.render.WmaRender

class RenderPlotDarkConfigsMap : RenderPlotConfigsMap() {

    /**
     * Kotlin runs the superclass constructor before this block, so the entries that getConfig
     * reads and the configMap written below already exist when these steps run.
     */
    init {
        VolumePlotter.Config(Color.rgb(105, 104, 112), Color.rgb(163, 162, 170))

        // The cast throws during construction unless the LineChart entry is a
        // LineChartRender.PlotConfigs. This holds for every getConfig call in this block.
        val lineChartCfg = getConfig("LineChart") as LineChartRender.PlotConfigs
        // StylePair pairs a color with an integer: 5 on the main price lines here, and 3 on most
        // indicator lines below.
        lineChartCfg.lineConfig = LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 5))
        // Each price chart (LineChart, HRLineChart, BreathCycle, both candle charts, BarChart and
        // ForestChart) gets the inherited sessionConfig after its own plotter config is set.
        lineChartCfg.sessionConfig = sessionConfig

        val hrLinePlotCfg = getConfig("HRLineChart") as HRLineChartRender.PlotConfigs
        hrLinePlotCfg.hrLineConfig = HRLinePlotter.Config(StylePair(Color.rgb(85, 179, 213), 5))
        hrLinePlotCfg.sessionConfig = sessionConfig

        val breathCyclePlotCfg = getConfig("BreathCycle") as BreathCycleRender.PlotConfigs
        breathCyclePlotCfg.breathCycleConfig =
            BreathCyclePlotter.Config(StylePair(Color.rgb(0, 255, 255), 2))
        breathCyclePlotCfg.sessionConfig = sessionConfig

        val candlePlotCfg = getConfig("CandleChart") as CandleChartRender.PlotConfigs
        candlePlotCfg.candleConfig = CandlePlotter.Config(
            StylePair(Color.rgb(105, 104, 112), 3),
            Color.rgb(38, 177, 36),
            Color.rgb(177, 36, 36)
        )
        candlePlotCfg.sessionConfig = sessionConfig

        // AveCandleChart uses the same CandleChartRender config type and the same three colors as
        // CandleChart, but gets its own CandlePlotter.Config instance.
        val aveCandlePlotCfg = getConfig("AveCandleChart") as CandleChartRender.PlotConfigs
        aveCandlePlotCfg.candleConfig = CandlePlotter.Config(
            StylePair(Color.rgb(105, 104, 112), 3),
            Color.rgb(38, 177, 36),
            Color.rgb(177, 36, 36)
        )
        aveCandlePlotCfg.sessionConfig = sessionConfig

        val barPlotCfg = getConfig("BarChart") as BarChartRender.PlotConfigs
        // The bar config takes two StylePairs with the same two colors the candle configs use,
        // both at 5.
        barPlotCfg.barConfig = BarPlotter.Config(
            StylePair(Color.rgb(38, 177, 36), 5),
            StylePair(Color.rgb(177, 36, 36), 5)
        )
        barPlotCfg.sessionConfig = sessionConfig

        val pvpPlotCfg = getConfig("Pvp") as PvpRender.PlotConfigs
        // The two fill colors have alpha 64 of 255, so they are about 25 percent opaque. The last
        // argument styles a line in dark gray.
        pvpPlotCfg.config =
            PvpPlotter.Config(50, true, 0.5f, Color.argb(64, 255, 0, 0), Color.argb(64, 0, 255, 0), StylePair(Color.DKGRAY, 3))

        val perfChartCfg = getConfig("PerfChart") as PerfChartRender.PlotConfigs
        // Only the style of each existing line config is replaced. Any other fields those six
        // configs received from the base map stay as they were.
        perfChartCfg.firstLineConfig.style = StylePair(Color.rgb(255, 0, 0), 5)
        perfChartCfg.secondLineConfig.style = StylePair(Color.rgb(0, 255, 0), 5)
        perfChartCfg.thirdLineConfig.style = StylePair(Color.rgb(0, 0, 255), 5)
        perfChartCfg.fourthLineConfig.style = StylePair(Color.rgb(255, 255, 0), 5)
        perfChartCfg.fifthLineConfig.style = StylePair(Color.rgb(0, 255, 255), 5)
        perfChartCfg.sixthLineConfig.style = StylePair(Color.rgb(255, 0, 255), 5)

        // Casting inside also smart-casts it, so the next line can reach SmaRender fields on the
        // same object the map holds.
        getConfig("Sma").also {
            it as SmaRender.PlotConfigs
            it.lineConfig.style = StylePair(Color.rgb(0, 156, 199), 3)
        }

        getConfig("Ema").also {
            it as EmaRender.PlotConfigs
            it.lineConfig.style = StylePair(Color.rgb(0, 156, 199), 3)
        }

        getConfig("Wma").also {
            it as WmaRender.PlotConfigs
            it.lineConfig.style = StylePair(Color.rgb(0, 156, 199), 3)
        }

        // Dsma restyles two existing lines: the first uses the same color as Sma, Ema and Wma, and
        // the second uses its own color.
        getConfig("Dsma").also {
            it as DsmaRender.PlotConfigs
            it.lineConfig.style = StylePair(Color.rgb(0, 156, 199), 3)
            it.secondLineConfig.style = StylePair(Color.rgb(162, 52, 199), 3)
        }

        // Ten packed color ints for the Msma lines. The array needs at least ten elements, because
        // the Msma builder below reads indexes 0 through 9.
        val colors = arrayOf(
            -10046721, -65536, -16711936, -65281,
            -16711681, -5085441, -7829368, -3355444,
            -19866, -3355648
        )

        getConfig("Msma").also {
            it as MsmaRender.PlotConfigs
            // Line i gets colors[i] and valueIndex = i. For example, the fourth line (i = 3) takes
            // colors[3] with valueIndex 3. The whole array replaces any lineConfigs the entry had.
            it.lineConfigs = Array(10) { i -> LinePlotter.Config(StylePair(colors[i], 3), valueIndex = i) }
        }

        getConfig("Bbd").also {
            it as BbdRender.PlotConfigs
            it.centerLineConfig = LinePlotter.Config(StylePair(Color.rgb(199, 131, 54), 3))
            // The fill color has alpha 50 of 255, about 20 percent opaque. Both edge StylePairs
            // repeat the center line's color, and Env and Kch below use the same settings.
            it.bandConfig = Band2Plotter.Config(1,2, Color.argb(50, 232, 205, 214),
                StylePair(Color.rgb(199, 131, 54), 3), StylePair(Color.rgb(199, 131, 54), 3))
        }

        getConfig("Env").also {
            it as EnvRender.PlotConfigs
            it.lineConfig = LinePlotter.Config(StylePair(Color.rgb(199, 131, 54), 3))
            it.bandConfig = Band2Plotter.Config(1,2, Color.argb(50, 232, 205, 214),
                StylePair(Color.rgb(199, 131, 54), 3), StylePair(Color.rgb(199, 131, 54), 3))
        }

        getConfig("Ikh").also {
            it as IkhRender.PlotConfigs
            // The three Ikh lines read valueIndex 0, 1 and 4.
            it.tenkanConfig = LinePlotter.Config(StylePair(Color.rgb(162, 52, 199), 3), valueIndex = 0)
            it.kijunConfig = LinePlotter.Config(StylePair(Color.rgb(0, 156, 199), 3), valueIndex = 1)
            it.chikouConfig = LinePlotter.Config(StylePair(Color.YELLOW, 3), valueIndex = 4)
            // The Ikh cloud passes 2 and 3 where the band configs pass 1 and 2. Its two edge
            // styles use different colors.
            it.cloudConfig = Band2Plotter.Config(2, 3, Color.argb(50, 191, 203, 249),
                StylePair(Color.rgb(255, 0, 0), 3), StylePair(Color.rgb(199, 131, 54), 3))
        }

        getConfig("Kch").also {
            it as KchRender.PlotConfigs
            it.lineConfig = LinePlotter.Config(StylePair(Color.rgb(199, 131, 54), 3))
            it.bandConfig = Band2Plotter.Config(1,2, Color.argb(50, 232, 205, 214),
                StylePair(Color.rgb(199, 131, 54), 3), StylePair(Color.rgb(199, 131, 54), 3))
        }

        // Instead of mutating a fetched entry, this stores a new anonymous PsarRender.PlotConfigs
        // subclass under the key. apply then sets its point config, with 7f as the second
        // argument.
        configMap["Psar"] = object: PsarRender.PlotConfigs() {}.apply {
            config = PointPlotter.Config(StylePair(Color.rgb(171, 170, 179), 3), 7f)
        }

        getConfig("Rsi").also {
            it as RsiRender.PlotConfigs
            it.linePlot = LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3))
            // Horizontal lines are drawn at levels 30 and 70.
            it.hLinePlot = HLinePlotter.Config(
                StylePair(Color.rgb(42, 89, 47), 3),
                arrayOf(30f, 70f)
            )
        }

        getConfig("StocFast").also {
            it as StocRender.PlotConfigs
            // The selector reads index 0 of a StocPoint. Any other point type yields NaN instead
            // of throwing, because of the as? cast and the elvis fallback.
            it.kLinePlot = LinePlotter.Config(StylePair(Color.rgb(40, 179, 37), 3),
                { point -> (point as? StocRender.StocPoint)?.valueAt(0) ?: Double.NaN })
            it.dLinePlot = LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3),
                { point -> (point as? StocRender.StocPoint)?.valueAt(1) ?: Double.NaN })
            it.levelPlot = HLinePlotter.Config(
                StylePair(Color.rgb(42, 89, 47), 3),
                arrayOf(20f, 80f)
            )
        }
        // StocSlow keeps StocFast's colors and its 20/80 levels but moves each selector up one
        // index. K reads valueAt(1), which is the value StocFast draws as D, and D reads
        // valueAt(2).
        getConfig("StocSlow").also {
            it as StocRender.PlotConfigs
            it.kLinePlot = LinePlotter.Config(StylePair(Color.rgb(40, 179, 37), 3),
                { point -> (point as? StocRender.StocPoint)?.valueAt(1) ?: Double.NaN })
            it.dLinePlot = LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3),
                { point -> (point as? StocRender.StocPoint)?.valueAt(2) ?: Double.NaN })
            it.levelPlot = HLinePlotter.Config(
                StylePair(Color.rgb(42, 89, 47), 3),
                arrayOf(20f, 80f)
            )
        }

        getConfig("Macd").also {
            it as MacdRender.PlotConfigs
            // The MACD line reads valueAt(0) and the trigger line reads valueAt(1). Non-MacdPoint
            // values become NaN, as in the Stoc selectors.
            it.macdLineConfig = LinePlotter.Config(StylePair(Color.rgb(0, 156, 199), 3),
                { point -> (point as? MacdRender.MacdPoint)?.valueAt(0) ?: Double.NaN })
            it.triggerLineConfig = LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3),
                { point -> (point as? MacdRender.MacdPoint)?.valueAt(1) ?: Double.NaN })
            // A single horizontal line at level 0.
            it.zeroConfig = HLinePlotter.Config(
                StylePair(Color.rgb(128, 127, 135), 3), arrayOf(0f)
            )
            // The histogram colors are set on the existing histogramConfig object rather than on a
            // new one.
            it.histogramConfig.positiveColor = Color.rgb(128, 127, 135)
            it.histogramConfig.negativeColor = Color.rgb(64, 63, 71)
        }

        // Each one-line oscillator gets a new OneLineOscRender.PlotConfigs. Adx passes a
        // horizontal-line config with an empty levels array and no explicit style.
        configMap["Adx"] = OneLineOscRender.PlotConfigs(
            LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3)),
            HLinePlotter.Config(levels = emptyArray())
        )

        configMap["Kri"] = OneLineOscRender.PlotConfigs(
            LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3)),
            HLinePlotter.Config(StylePair(Color.rgb(42, 89, 47), 3), arrayOf(0f))
        )

        configMap["KriStMa"] = OneLineOscRender.PlotConfigs(
            LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3)),
            HLinePlotter.Config(levels = emptyArray())
        )

        // Only the line config is passed, so the second constructor argument keeps its default.
        // Vola, Atr and StdDev are built the same way.
        configMap["Pcr"] = OneLineOscRender.PlotConfigs(
            LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3))
        )

        // Psl draws three levels, at 25, 50 and 75.
        configMap["Psl"] = OneLineOscRender.PlotConfigs(
            LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3)),
            HLinePlotter.Config(
                StylePair(Color.rgb(42, 89, 47), 3),
                arrayOf(25f, 50f, 75f)
            )
        )

        // The TdRei levels sit symmetrically at -50 and 50.
        configMap["TdRei"] = OneLineOscRender.PlotConfigs(
            LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3)),
            HLinePlotter.Config(StylePair(Color.rgb(42, 89, 47), 3), arrayOf(-50f, 50f))
        )

        configMap["Vola"] = OneLineOscRender.PlotConfigs(
            LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3))
        )

        configMap["Cpi"] = OneLineOscRender.PlotConfigs(
            LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3)),
            HLinePlotter.Config(StylePair(Color.rgb(42, 89, 47), 3), arrayOf(0f))
        )

        configMap["AroonOsc"] = OneLineOscRender.PlotConfigs(
            LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3)),
            HLinePlotter.Config(StylePair(Color.rgb(42, 89, 47), 3), arrayOf(0f))
        )

        configMap["Rci"] = OneLineOscRender.PlotConfigs(
            LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3)),
            HLinePlotter.Config(StylePair(Color.rgb(42, 89, 47), 3), arrayOf(0f))
        )

        // The Uos levels are listed in descending order: 70, 50, 30.
        configMap["Uos"] = OneLineOscRender.PlotConfigs(
            LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3)),
            HLinePlotter.Config(StylePair(Color.rgb(42, 89, 47), 3), arrayOf(70f, 50f, 30f))
        )

        // Mom copies the Macd histogram colors. Its zero line uses Color.LTGRAY, where Roc and
        // Macd use rgb(128, 127, 135).
        configMap["Mom"] = object: MomRender.PlotConfigs() {}.apply {
            histogramConfig.positiveColor = Color.rgb(128, 127, 135)
            histogramConfig.negativeColor = Color.rgb(64, 63, 71)
            zeroConfig = HLinePlotter.Config(StylePair(Color.LTGRAY, 3), arrayOf(0f))
        }

        configMap["Roc"] = object: RocRender.PlotConfigs() {}.apply {
            histogramConfig.positiveColor = Color.rgb(128, 127, 135)
            histogramConfig.negativeColor = Color.rgb(64, 63, 71)
            zeroConfig = HLinePlotter.Config(StylePair(Color.rgb(128, 127, 135), 3), arrayOf(0f))
        }

        // The up and down lines read valueIndex 0 and 1, with levels at 30 and 70.
        configMap["Aroon"] = object: AroonRender.PlotConfigs() {}.apply {
            upLineConfig = LinePlotter.Config(StylePair(Color.rgb(40, 179, 37), 3),
                valueIndex = 0)
            downLineConfig = LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3),
                valueIndex = 1)
            levelLineConfig = HLinePlotter.Config(
                StylePair(Color.rgb(42, 89, 47), 3),
                arrayOf(30f, 70f)
            )
        }

        // The four Dmi lines read consecutive value indexes: dx 0, adx 1, plusDi 2, minusDi 3.
        configMap["Dmi"] = object: DmiRender.PlotConfigs() {}.apply {
            dxConfig = LinePlotter.Config(StylePair(Color.rgb(128, 127, 135), 3),
                valueIndex = 0)
            adxConfig = LinePlotter.Config(
                StylePair(Color.rgb(179, 158, 0), 3),
                valueIndex = 1
            )
            plusDiConfig = LinePlotter.Config(StylePair(Color.rgb(40, 179, 37), 3),
                valueIndex = 2)
            minusDiConfig = LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3),
                valueIndex = 3)
        }

        configMap["Atr"] = OneLineOscRender.PlotConfigs(
            LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3))
        )

        configMap["StdDev"] = OneLineOscRender.PlotConfigs(
            LinePlotter.Config(StylePair(Color.rgb(179, 37, 42), 3))
        )

        getConfig("ForestChart").also {
            it as ForestRender.PlotConfigs
            // The forest plotter is configured with named arguments: a float stroke width of 5f
            // and a single color.
            it.forestConfig =
                SimpleForestPlotter.Config(strokeWidth = 5f, color = Color.rgb(85, 179, 213))
            it.sessionConfig = sessionConfig
        }
    }
}
