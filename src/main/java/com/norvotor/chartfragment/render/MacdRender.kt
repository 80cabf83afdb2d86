/*
 * Computes MACD for each source point and draws it as a zero line, a histogram of the MACD minus
 * trigger gap, and two lines. resetCalc must run before calcPoint so that the three EMAs in calc
 * have their periods. calcPoint then feeds each source value through them in order and stores MACD
 * in slot 0 and trigger in slot 1 of a MacdPoint. The histogram config and the legend both derive
 * the gap from those two slots. Each plotter is prepared and drawn with the same config.
 */
package com.norvotor.chartfragment.render

import android.graphics.Color
import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.calc.MacdCalc
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.data.Point3Values
import com.norvotor.chartfragment.formatFixed
import com.norvotor.chartfragment.plotter.ForestPlotter
import com.norvotor.chartfragment.plotter.HLinePlotter
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

class MacdRender(pane: String) : RenderOscillator(pane) {
  private val zeroLinePlotter = HLinePlotter()
  private val histogramPlotter = ForestPlotter()
  private val macdLinePlotter = LinePlotter(false)
  private val triggerLinePlotter = LinePlotter(false)

  override fun createPoint(): Point = MacdPoint()

  /**
   * Plotters paint in this order, so the trigger line lands above the MACD line, which lands above
   * the histogram and zero line.
   */
  override fun draw(drawContext: DrawContext) {
    zeroLinePlotter.draw(drawContext, (plotConfigs as PlotConfigs).zeroConfig)
    histogramPlotter.draw(drawContext, (plotConfigs as PlotConfigs).histogramConfig)
    macdLinePlotter.draw(drawContext, macdConfig)
    triggerLinePlotter.draw(drawContext, triggerConfig)
  }

  /**
   * Both branches show MACD and trigger to five decimals; only the non-full branch adds MACDF, the
   * MACD minus trigger gap that the histogram also plots.
   */
  override fun getLegendChunks(drawContext: DrawContext, full: Boolean): Array<LegendChunk> {
    val cc = calcConfig as CalcConfig
    val point = getPoint(drawContext)
    val macdPoint = point as? MacdPoint
    // Null when the point at the draw position is not a MacdPoint.
    val macdDiff = macdPoint?.let { it.valueAt(0) - it.valueAt(1) }
    return if (full) {
      arrayOf(
        LegendChunk("MACD(${cc.fastPeriod},${cc.slowPeriod},${cc.signalPeriod}):${formatFixed(5, macdPoint?.valueAt(0))}", macdConfig.style.color),
        LegendChunk("${if (Dict.isEnglish) "Trigger" else "ﾄﾘｶﾞｰ"}:${formatFixed(5, macdPoint?.valueAt(1))}", triggerConfig.style.color)
      )
    } else {
      arrayOf(
        LegendChunk("MACD(${cc.fastPeriod},${cc.slowPeriod},${cc.signalPeriod}):${formatFixed(5, macdPoint?.valueAt(0))}", macdConfig.style.color),
        LegendChunk("${if (Dict.isEnglish) "Trigger" else "ﾄﾘｶﾞｰ"}:${formatFixed(5, macdPoint?.valueAt(1))}", triggerConfig.style.color),
        LegendChunk("MACDF:${formatFixed(5, macdDiff)}", macdConfig.style.color)
      )
    }
  }

  override fun prepare(prepContext: PrepContext) {
    super.prepare(prepContext)
    // Set before the plotter prepare calls below, which all receive this same context.
    prepContext.dataSet = dataSet
    zeroLinePlotter.prepare(prepContext, (plotConfigs as PlotConfigs).zeroConfig)
    histogramPlotter.prepare(prepContext, (plotConfigs as PlotConfigs).histogramConfig)
    macdLinePlotter.prepare(prepContext, macdConfig)
    triggerLinePlotter.prepare(prepContext, triggerConfig)
  }

  //////////////////////////////////////////////////////////////////////////

  override fun calcPoint(source: Point, dest: Point, adapter: Adapter): Point {
    // Both EMAs get the same source value, and the signal EMA gets the MACD result. With fast 10.5
    // and slow 10.2 it is fed 0.3, and a signal of 0.25 leaves a histogram bar of 0.05.
    val srcValue = adapter.sourceValue(source)
    calc.fastEma.update(srcValue)
    val fastValue = calc.fastEma.value
    calc.slowEma.update(srcValue)
    val macdValue = fastValue - calc.slowEma.value
    calc.signalEma.update(macdValue)
    val triggerValue = calc.signalEma.value
    return (dest as MacdPoint).apply {
      setValue(0, macdValue)
      setValue(1, triggerValue)
    }
  }

  override val calcConfig: CalcConfig?
    get() = super.calcConfig as CalcConfig?

  override fun resetCalc() {
    // Throws if no CalcConfig is set; otherwise it re-seeds all three EMAs from the configured
    // periods, which all start at 0.
    with(calcConfig!!) {
      calc.fastEma.initPeriod(fastPeriod)
      calc.slowEma.initPeriod(slowPeriod)
      calc.signalEma.initPeriod(signalPeriod)
    }
  }

  //////////////////////////////////////////////////////////////////////////

  open class CalcConfig : Render.CalcConfig() {
    var fastPeriod = 0
    var slowPeriod = 0
    var signalPeriod = 0
  }

  class MacdPoint : Point3Values()

  abstract class PlotConfigs : Render.PlotConfigs() {
    /**
     * Non-MacdPoint inputs give NaN in this config and in both line configs.
     */
    val histogramConfig = ForestPlotter.Config(getValue = { point ->
      (point as? MacdPoint)?.let { it.valueAt(0) - it.valueAt(1) } ?: Double.NaN
    })
    var zeroConfig = HLinePlotter.Config(StylePair(Color.LTGRAY, 3), arrayOf(0f))
    var macdLineConfig = LinePlotter.Config(style = StylePair(Color.BLUE, 3), getValue = { point ->
      (point as? MacdPoint)?.valueAt(0) ?: Double.NaN
    })
    var triggerLineConfig = LinePlotter.Config(style = StylePair(Color.RED, 3), getValue = { point ->
      (point as? MacdPoint)?.valueAt(1) ?: Double.NaN
    })
  }

  private val calc = MacdCalc()
  /**
   * Read through on every access, so replacing macdLineConfig or triggerLineConfig takes effect at
   * the next prepare or draw.
   */
  val macdConfig: LinePlotter.Config get() = (plotConfigs as PlotConfigs).macdLineConfig
  val triggerConfig: LinePlotter.Config get() = (plotConfigs as PlotConfigs).triggerLineConfig
}
