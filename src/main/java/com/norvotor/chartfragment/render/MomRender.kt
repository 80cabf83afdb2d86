/*
 * Computes the momentum of a source series and draws it as a histogram over a zero line. Momentum
 * is either a plain difference or a percent rate of change against the history entry at index
 * period. resetCalc copies the period into calc and sizes its history to period + 1. calcPoint
 * then pushes each non-NaN value and compares it with that entry. Subclasses can swap calc and
 * label.
 */
package com.norvotor.chartfragment.render

import android.graphics.Color
import com.norvotor.chartfragment.calc.MomCalc
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.data.Point1Value
import com.norvotor.chartfragment.formatFixed
import com.norvotor.chartfragment.plotter.ForestPlotter
import com.norvotor.chartfragment.plotter.HLinePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

open class MomRender(pane: String) : RenderOscillator(pane) {

  override fun createPoint(): Point = MomPoint()

  override fun draw(drawContext: DrawContext) {
    zeroLinePlotter.draw(drawContext, (plotConfigs as PlotConfigs).zeroConfig)
    histogramPlotter.draw(drawContext, (plotConfigs as PlotConfigs).histogramConfig)
  }

  override fun getLegendChunks(drawContext: DrawContext, full: Boolean): Array<LegendChunk> {
    // Gives an empty legend when no CalcConfig is set; otherwise the text uses label, the fixed
    // period and two decimals.
    val cc = calcConfig as? CalcConfig ?: return arrayOf()
    val point = getPoint(drawContext)
    val momPoint = point as? MomPoint
    return arrayOf(
      LegendChunk("$label(${cc.period}):${formatFixed(2, momPoint?.value)}", (plotConfigs as PlotConfigs).histogramConfig.positiveColor)
    )
  }

  override fun prepare(prepContext: PrepContext) {
    super.prepare(prepContext)
    prepContext.dataSet = dataSet
    zeroLinePlotter.prepare(prepContext, (plotConfigs as PlotConfigs).zeroConfig)
    histogramPlotter.prepare(prepContext, (plotConfigs as PlotConfigs).histogramConfig)
  }

  //////////////////////////////////////////////////////////////////////////

  override fun calcPoint(source: Point, dest: Point, adapter: Adapter): Point {
    val momPoint = dest as MomPoint
    val momCalc = calc

    val value = adapter.sourceValue(source)
    momPoint.value = when {
      // NaN input yields NaN without touching history or lastValue.
      value.isNaN() -> Double.NaN
      else -> {
        momCalc.history.push(value)
        /*
            momentum as a difference, or as a rate of change in percent
         */
        if (momCalc.difference) {
          (value - momCalc.history.valueAt(momCalc.period)).let {
            // A NaN difference repeats the previous result, which is NaN right after resetCalc.
            if (it.isNaN()) momCalc.lastValue else it
          }
        } else {
          val past = momCalc.history.valueAt(momCalc.period)
          ((value - past) * 100.0 / past).let {
            if (it.isNaN()) momCalc.lastValue else it
          }
        }.also {
          momCalc.lastValue = it
        }
      }
    }
    return momPoint
  }

  override fun resetCalc() {
    val config = calcConfig as? CalcConfig ?: return
    val momCalc = calc
    momCalc.period = config.period
    momCalc.history.initPeriod(momCalc.period + 1)
    // lastValue is cleared so that a new run never repeats a result from before the reset.
    momCalc.lastValue = Double.NaN
  }

  //////////////////////////////////////////////////////////////////////////

  open class CalcConfig : Render.CalcConfig() {
    /**
     * Fixed at 12, and since it is not open it cannot be overridden.
     */
    val period = 12
  }

  class MomPoint : Point1Value()

  abstract class PlotConfigs : Render.PlotConfigs() {
    var zeroConfig = HLinePlotter.Config(StylePair(Color.LTGRAY, 3), arrayOf(0f))
    val histogramConfig = ForestPlotter.Config()
  }

  open val calc = MomCalc(true)
  open val label = "MOM"

  val zeroLinePlotter = HLinePlotter()
  val histogramPlotter = ForestPlotter()

}
