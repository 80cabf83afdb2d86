/*
 * Builds a default plot configuration for each chart and indicator type and stores it in the
 * inherited configMap under a string key such as "LineChart", "Rsi" or "ForestChart". All the work
 * happens in the init block. Each entry is a Render's PlotConfigs that holds one or more plotter
 * configs: LinePlotter, HLinePlotter, Band2Plotter and others, carrying StylePair colors, level
 * values and value indices. Most entries are filled through apply on settable properties, so code
 * holding an entry can change it after construction.
 */
package com.norvotor.chartfragment.configs

import android.graphics.Color
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.plotter.Band2Plotter
import com.norvotor.chartfragment.plotter.BarPlotter
import com.norvotor.chartfragment.plotter.BreathCyclePlotter
import com.norvotor.chartfragment.plotter.CandlePlotter
import com.norvotor.chartfragment.plotter.HLinePlotter
import com.norvotor.chartfragment.plotter.HRLinePlotter
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.plotter.PointPlotter
import com.norvotor.chartfragment.plotter.PvpPlotter
import com.norvotor.chartfragment.plotter.SessionPlotter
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
import com.norvotor.chartfragment.render.Render
import com.norvotor.chartfragment.render.RocRender
import com.norvotor.chartfragment.render.RsiRender
import com.norvotor.chartfragment.render.SmaRender
import com.norvotor.chartfragment.render.StocRender
import com.norvotor.chartfragment.render.WmaRender

/**
 * Being abstract, it is created only through a subclass. Construction runs in this order:
 * RenderConfigs first, then sessionConfig, then the init block filling configMap, and only then
 * the subclass's own initializers.
 */
abstract class RenderPlotConfigsMap: RenderConfigs<Render.PlotConfigs>() {
	/**
	 * Three SessionCfg entries, each with two integer bounds and a color of alpha 0x2b. The init
	 * block below never reads this property: inside each apply, sessionConfig resolves to the
	 * receiver's own property, because the apply receiver is closer than this class and this val
	 * cannot be reassigned.
	 */
	val sessionConfig = SessionPlotter.Config(
		true, arrayOf(
			SessionPlotter.SessionCfg(28800,57600, Color.argb(0x2b,0xff,0x8c,0x00)), // session1
			SessionPlotter.SessionCfg(57600,0, Color.argb(0x2b,0x72,0xff,0)), // session2
			SessionPlotter.SessionCfg(75600,18000, Color.argb(0x2b,0xff,0,0x72)) // session3
		)
	)
	/**
	 * Each key gets a freshly constructed object, so no two keys share a config instance, and
	 * configMap[key] = value replaces any earlier value under that key. cfgs is typed
	 * Render.PlotConfigs so that each chart's subclass can be assigned to it in turn.
	 */
	init {
		// Line Chart
		var cfgs: Render.PlotConfigs = LineChartRender.PlotConfigs().apply {
			lineConfig = LinePlotter.Config()
			// volume config is built but not stored
			VolumePlotter.Config()
			// The line, HRLine, breath-cycle and bar charts all take a default
			// SessionPlotter.Config() here, not the three-session sessionConfig defined above.
			sessionConfig = SessionPlotter.Config()
		}
		configMap["LineChart"] = cfgs

		// HRLine Chart
		cfgs = HRLineChartRender.PlotConfigs().apply{
			hrLineConfig = HRLinePlotter.Config()
			VolumePlotter.Config()
			sessionConfig = SessionPlotter.Config()
		}
		configMap["HRLineChart"] = cfgs

		// Breath Cycle
		cfgs = BreathCycleRender.PlotConfigs().apply{
			breathCycleConfig = BreathCyclePlotter.Config()
			VolumePlotter.Config()
			sessionConfig = SessionPlotter.Config()
		}
		configMap["BreathCycle"] = cfgs

		// Candle chart
		cfgs = CandleChartRender.PlotConfigs(
			CandlePlotter.Config()
		)
		// CandleChart and AveCandleChart get separate but identical CandlePlotter configs, so
		// editing one entry leaves the other unchanged.
		configMap["CandleChart"] = cfgs

		// Ave candle chart
		cfgs = CandleChartRender.PlotConfigs(
			CandlePlotter.Config()
		)
		configMap["AveCandleChart"] = cfgs

		// Bar chart
		cfgs = BarChartRender.PlotConfigs().apply{
			barConfig = BarPlotter.Config()
			VolumePlotter.Config()
			sessionConfig = SessionPlotter.Config()
		}
		configMap["BarChart"] = cfgs

		// PerfChart
		cfgs = PerfChartRender.PlotConfigs()
		// PerfChart, like Dsma below, keeps whatever its PlotConfigs constructor sets; nothing is
		// overridden here.
		configMap["PerfChart"] = cfgs

		// Pvp chart
		cfgs = PvpRender.PlotConfigs().apply {
			// Arguments are positional: the Int 50, the Boolean true, the Float 0.5, two colors of
			// alpha 64 (red, then green), and a StylePair of dark gray and 3.
			config = PvpPlotter.Config(
				50,
				true,
				.5f,
				Color.argb(64, 255, 0, 0),
				Color.argb(64, 0, 255, 0),
				StylePair(Color.DKGRAY, 3)
			)
		}
		configMap["Pvp"] = cfgs

		// Sma chart
		cfgs = SmaRender.PlotConfigs().apply {
			// Sma, Ema and Wma all use the same single red StylePair line config.
			lineConfig = LinePlotter.Config(StylePair(Color.RED, 3))
		}
		configMap["Sma"] = cfgs

		// Ema chart
		cfgs = EmaRender.PlotConfigs().apply {
			lineConfig = LinePlotter.Config(StylePair(Color.RED, 3))
		}
		configMap["Ema"] = cfgs

		// Wma chart
		cfgs = WmaRender.PlotConfigs().apply {
			lineConfig = LinePlotter.Config(StylePair(Color.RED, 3))
		}
		configMap["Wma"] = cfgs

		// Dsma chart
		cfgs = DsmaRender.PlotConfigs()
		configMap["Dsma"] = cfgs

		// Msma chart
		cfgs = MsmaRender.PlotConfigs().apply {
			// Ten gray line configs, where the i-th gets valueIndex = i, giving indices 0 through
			// 9.
			lineConfigs = Array(10) { i -> LinePlotter.Config(StylePair(Color.GRAY, 3), valueIndex = i) }
		}
		configMap["Msma"] = cfgs

		// Bbd chart
		cfgs = object : BbdRender.PlotConfigs() {}.apply {
			// The object expression makes an anonymous subclass of BbdRender.PlotConfigs; Env, Kch
			// and most indicators below use the same pattern.
			centerLineConfig = LinePlotter.Config(StylePair(Color.RED, 3))
			bandConfig = Band2Plotter.Config(
				1, 2,
				Color.argb(100,127,127,127),
				StylePair(Color.GREEN, 3),
				StylePair(Color.GREEN, 3)
			)
			// Both properties are assigned a second time here. These later values are the ones
			// kept, so the stored band config is the anonymous Band2Plotter.Config subclass, built
			// with the same arguments as the first.
			centerLineConfig = LinePlotter.Config(StylePair(Color.RED, 3))
			bandConfig = object : Band2Plotter.Config(
				1, 2,
				Color.argb(100,127,127,127),
				StylePair(Color.GREEN, 3),
				StylePair(Color.GREEN, 3),
			) {}
		}
		configMap["Bbd"] = cfgs

		// Env chart
		cfgs = object : EnvRender.PlotConfigs() {}.apply {
			lineConfig = LinePlotter.Config(StylePair(Color.RED, 3))
			bandConfig = Band2Plotter.Config(
				1, 2,
				Color.argb(100,127,127,127),
				StylePair(Color.GREEN, 3),
				StylePair(Color.GREEN, 3)
			)
			// As with Bbd, the second pair of assignments replaces the first.
			lineConfig = LinePlotter.Config(StylePair(Color.RED, 3))
			bandConfig = object : Band2Plotter.Config(
				1, 2,
				Color.argb(100,127,127,127),
				StylePair(Color.GREEN, 3),
				StylePair(Color.GREEN, 3),
			) {}
		}
		configMap["Env"] = cfgs

		// Ikh chart
		cfgs = IkhRender.PlotConfigs().apply {
			// The three lines take value indices 0, 1 and 4, and the cloud band passes 2 and 3 as
			// its first two arguments. These are the only indices from 0 to 4 that the lines do
			// not use.
			tenkanConfig = LinePlotter.Config(
				StylePair(Color.BLUE, 3), valueIndex = 0)
			kijunConfig = LinePlotter.Config(
				StylePair(Color.RED, 3), valueIndex = 1)
			chikouConfig = LinePlotter.Config(
				StylePair(Color.GREEN, 3), valueIndex = 4)
			cloudConfig = Band2Plotter.Config(
				2,
				3,
				Color.argb(64, 127, 127, 127),
				StylePair(Color.RED, 3),
				StylePair(Color.CYAN, 3)
			)
		}
		configMap["Ikh"] = cfgs

		// Kch chart
		cfgs = object : KchRender.PlotConfigs() {}.apply {
			lineConfig = LinePlotter.Config(StylePair(Color.RED, 3))
			bandConfig = Band2Plotter.Config(
				1, 2,
				Color.argb(100,127,127,127),
				StylePair(Color.GREEN, 3),
				StylePair(Color.GREEN, 3)
			)
			// As with Bbd, the second pair of assignments replaces the first.
			lineConfig = LinePlotter.Config(StylePair(Color.RED, 3))
			bandConfig = object : Band2Plotter.Config(
				1, 2,
				Color.argb(100,127,127,127),
				StylePair(Color.GREEN, 3),
				StylePair(Color.GREEN, 3),
			) {}
		}
		configMap["Kch"] = cfgs

		// Psar chart
		cfgs = object : PsarRender.PlotConfigs() {}.apply {
			// Point config: a blue StylePair of 3 and the Float 7.
			config = PointPlotter.Config(StylePair(Color.BLUE, 3), 7f)
		}
		configMap["Psar"] = cfgs

		// Rsi chart
		cfgs = object : RsiRender.PlotConfigs() {}.apply {
			linePlot = LinePlotter.Config(
				StylePair(Color.RED, 3) )
			hLinePlot = HLinePlotter.Config(
				StylePair(Color.GREEN, 3),
				arrayOf(30f, 70f)
			)
			// linePlot and hLinePlot are assigned again with identical values. The later objects
			// are stored, with levels at 30 and 70.
			linePlot = LinePlotter.Config(
				StylePair(Color.RED, 3) )
			hLinePlot = HLinePlotter.Config(
				StylePair(Color.GREEN, 3),
				arrayOf(30f, 70f)
			)
		}
		configMap["Rsi"] = cfgs

		// StocFast chart
		cfgs = object : StocRender.PlotConfigs() {}.apply {
			// The lambda picks the plotted value from each point. A null point, or one that is not
			// a StocPoint, yields Double.NaN; otherwise it returns valueAt(0) for the K line.
			kLinePlot = LinePlotter.Config(
				StylePair(Color.BLUE, 3),
				{ point: Point? -> (point as? StocRender.StocPoint)?.valueAt(0) ?: Double.NaN })
			dLinePlot = LinePlotter.Config(
				StylePair(Color.RED, 3),
				{ point: Point? -> (point as? StocRender.StocPoint)?.valueAt(1) ?: Double.NaN })
			levelPlot = HLinePlotter.Config(
				StylePair(Color.GREEN, 3),
				arrayOf(20f, 80f)
			)
		}
		configMap["StocFast"] = cfgs

		// StocSlow chart
		cfgs = object : StocRender.PlotConfigs() {}.apply {
			// StocSlow shifts both indices up by one. Its K line reads valueAt(1), the same value
			// StocFast draws as D, and its D line reads valueAt(2).
			kLinePlot = LinePlotter.Config(
				StylePair(Color.BLUE, 3),
				{ point: Point? -> (point as? StocRender.StocPoint)?.valueAt(1) ?: Double.NaN })
			dLinePlot = LinePlotter.Config(
				StylePair(Color.RED, 3),
				{ point: Point? -> (point as? StocRender.StocPoint)?.valueAt(2) ?: Double.NaN })
			levelPlot = HLinePlotter.Config(
				StylePair(Color.GREEN, 3),
				arrayOf(20f, 80f)
			)
		}
		configMap["StocSlow"] = cfgs

		// Macd chart
		cfgs = object : MacdRender.PlotConfigs() {}.apply {
			// Same extraction pattern as Stoc: MacdPoint valueAt(0) for the MACD line and
			// valueAt(1) for the trigger line, with NaN for null or other point types.
			macdLineConfig = LinePlotter.Config(
				StylePair(Color.BLUE, 3),
				{ point: Point? -> (point as? MacdRender.MacdPoint)?.valueAt(0) ?: Double.NaN })
			triggerLineConfig = LinePlotter.Config(
				StylePair(Color.RED, 3),
				{ point: Point? -> (point as? MacdRender.MacdPoint)?.valueAt(1) ?: Double.NaN })
			zeroConfig = HLinePlotter.Config(
				StylePair(Color.LTGRAY, 3),
				arrayOf(0f)
			)
		}
		configMap["Macd"] = cfgs

		// Adx chart
		var oneLineOsc = OneLineOscRender.PlotConfigs(
			LinePlotter.Config(StylePair(Color.RED, 3)),
			HLinePlotter.Config()
		)
		// OneLineOscRender.PlotConfigs takes a line config and, optionally, an HLinePlotter
		// config. Adx passes a default HLinePlotter.Config(). KriStMa, Pcr, Vola, Atr and StdDev
		// omit the second argument and so get the constructor's default.
		configMap["Adx"] = oneLineOsc

		// Kri chart
		oneLineOsc = OneLineOscRender.PlotConfigs(
			LinePlotter.Config(StylePair(Color.RED, 3)),
			HLinePlotter.Config(StylePair(Color.GREEN, 3), arrayOf(0f))
		)
		configMap["Kri"] = oneLineOsc

		// KriStMa chart
		oneLineOsc = OneLineOscRender.PlotConfigs(
			LinePlotter.Config(StylePair(Color.RED, 3))
		)
		configMap["KriStMa"] = oneLineOsc

		// Pcr chart
		oneLineOsc = OneLineOscRender.PlotConfigs(
			LinePlotter.Config(StylePair(Color.RED, 3))
		)
		configMap["Pcr"] = oneLineOsc

		// Psl chart
		oneLineOsc = OneLineOscRender.PlotConfigs(
			LinePlotter.Config(StylePair(Color.RED, 3)),
			HLinePlotter.Config(StylePair(Color.GREEN, 3), arrayOf(25f,50f,75f))
		)
		configMap["Psl"] = oneLineOsc

		// Tdrei chart
		oneLineOsc = OneLineOscRender.PlotConfigs(
			LinePlotter.Config(StylePair(Color.RED, 3)),
			HLinePlotter.Config(StylePair(Color.GREEN, 3), arrayOf(-50f,50f))
		)
		// Keys are case-sensitive strings, so lookups must use "TdRei" exactly as written here.
		configMap["TdRei"] = oneLineOsc

		// Vola chart
		oneLineOsc = OneLineOscRender.PlotConfigs(
			LinePlotter.Config(StylePair(Color.RED, 3))
		)
		configMap["Vola"] = oneLineOsc

		// Cpi chart
		oneLineOsc = OneLineOscRender.PlotConfigs(
			LinePlotter.Config(StylePair(Color.RED, 3)),
			HLinePlotter.Config(StylePair(Color.GREEN, 3), arrayOf(0f))
		)
		configMap["Cpi"] = oneLineOsc

		// Aroon Osc chart
		oneLineOsc = OneLineOscRender.PlotConfigs(
			LinePlotter.Config(StylePair(Color.RED, 3)),
			HLinePlotter.Config(StylePair(Color.GREEN, 3), arrayOf(0f))
		)
		configMap["AroonOsc"] = oneLineOsc

		// Rci chart
		oneLineOsc = OneLineOscRender.PlotConfigs(
			LinePlotter.Config(StylePair(Color.RED, 3)),
			HLinePlotter.Config(StylePair(Color.GREEN, 3), arrayOf(0f))
		)
		configMap["Rci"] = oneLineOsc

		// Uos chart
		oneLineOsc = OneLineOscRender.PlotConfigs(
			LinePlotter.Config(StylePair(Color.RED, 3)),
			HLinePlotter.Config(StylePair(Color.GREEN, 3), arrayOf(30f, 50f, 70f))
		)
		configMap["Uos"] = oneLineOsc

		// Mom chart
		cfgs = object : MomRender.PlotConfigs() {}.apply {
			// histogramConfig is changed in place rather than replaced, so it must already be
			// non-null after the PlotConfigs constructor. Only its positive (red) and negative
			// (blue) colors change; Roc below does the same.
			histogramConfig.positiveColor = Color.RED
			histogramConfig.negativeColor = Color.BLUE
			zeroConfig = HLinePlotter.Config(StylePair(Color.LTGRAY, 3), arrayOf(0f))
		}
		configMap["Mom"] = cfgs

		// Roc chart
		cfgs = object : RocRender.PlotConfigs() {}.apply {
			histogramConfig.positiveColor = Color.RED
			histogramConfig.negativeColor = Color.BLUE
			zeroConfig = HLinePlotter.Config(StylePair(Color.LTGRAY, 3), arrayOf(0f))
		}
		configMap["Roc"] = cfgs

		// Aroon
		cfgs = object : AroonRender.PlotConfigs() {}.apply {
			// Up and down lines read value indices 0 and 1, with green level lines at 30 and 70.
			upLineConfig = LinePlotter.Config(
				StylePair(Color.RED, 3), valueIndex = 0)
			downLineConfig = LinePlotter.Config(
				StylePair(Color.GREEN, 3), valueIndex = 1)
			levelLineConfig = HLinePlotter.Config(
				StylePair(Color.GREEN, 3),
				arrayOf(30f, 70f)
			)
		}
		configMap["Aroon"] = cfgs

		// Dmi chart
		cfgs = object : DmiRender.PlotConfigs() {}.apply {
			// Four lines read value indices 0 to 3: blue, yellow, green and red in that order.
			dxConfig = LinePlotter.Config(
				StylePair(Color.BLUE, 3), valueIndex = 0)
			adxConfig = LinePlotter.Config(
				StylePair(Color.YELLOW, 3), valueIndex = 1)
			plusDiConfig = LinePlotter.Config(
				StylePair(Color.GREEN, 3), valueIndex = 2)
			minusDiConfig = LinePlotter.Config(
				StylePair(Color.RED, 3), valueIndex = 3)
		}
		configMap["Dmi"] = cfgs

		// Atr
		oneLineOsc = OneLineOscRender.PlotConfigs(
			LinePlotter.Config(StylePair(Color.RED, 3))
		)
		configMap["Atr"] = oneLineOsc

		// StdDev
		oneLineOsc = OneLineOscRender.PlotConfigs(
			LinePlotter.Config(StylePair(Color.RED, 3))
		)
		configMap["StdDev"] = oneLineOsc

		// Forest chart
		val forestCfgs = ForestRender.PlotConfigs().apply {
			// The forest entry is held in its own val rather than cfgs. Like the line-style
			// charts, it pairs its main plotter config with a default SessionPlotter.Config().
			forestConfig = SimpleForestPlotter.Config()
			sessionConfig = SessionPlotter.Config()
		}
		configMap["ForestChart"] = forestCfgs
	}
}
