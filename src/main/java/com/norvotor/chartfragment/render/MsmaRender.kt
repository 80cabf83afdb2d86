/*
 * Computes up to ten simple moving averages of one source series, one per slot, and draws each as
 * a line. A slot is active only while its entry in periods is positive. resetCalc keeps calcs in
 * step with periods, and prepare does the same for plotters, reusing existing objects. Inactive
 * slots hold NaN in the point, get no line and are left out of the legend. periods and lineConfigs
 * are read for indexes 0 to 9, so each needs at least ten entries.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.calc.SmaCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.formatFixed
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.plotter.Plotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

class MsmaRender(pane: String) : RenderIndicator(pane) {

  override fun createPoint(): Point = MsmaPoint()

  override fun draw(drawContext: DrawContext) {
    // Null plotters are skipped, so only active slots draw, each with the line config at its own
    // index.
    plotters.forEachIndexed { index, plotter ->
      plotter?.draw(drawContext, (plotConfigs as PlotConfigs).lineConfigs[index])
    }
  }

  override fun getLegendChunks(drawContext: DrawContext, full: Boolean): Array<LegendChunk> {
    val cc = calcConfig as CalcConfig
    val point = getPoint(drawContext)
    val msmpPoint = point as? MsmaPoint
    val fmt = drawContext.minMax
    return mutableListOf<LegendChunk>().apply {
      for (i in 0 until 10) {
        // With periods starting 5, 0, 25, this yields chunks for SMA5 and SMA25 only; slot 1 is
        // skipped.
        if (cc.periods[i] <= 0) {
          continue
        }
        // A missing point or a NaN value is shown with Dict.empty() instead of a number; other
        // values use the decimal count from drawContext.minMax.
        val value = msmpPoint?.values?.get(i)
        add(
          LegendChunk(
            "SMA${cc.periods[i]}:${if (value?.isNaN() != false) Dict.empty() else formatFixed(fmt.decimals, value)} ",
            (plotConfigs as PlotConfigs).lineConfigs[i].style.color
          )
        )
      }
    }.toTypedArray()
  }

  override fun prepare(prepContext: PrepContext) {
    super.prepare(prepContext)
    val cc = calcConfig as CalcConfig
    prepContext.dataSet = dataSet
    for (i in 0 until 10) {
      if (cc.periods[i] > 0) {
        if (plotters[i] == null) {
          plotters[i] = LinePlotter(false)
        }
      } else {
        if (plotters[i] != null) {
          plotters[i] = null
        }
      }
      plotters[i]?.prepare(prepContext, (plotConfigs as PlotConfigs).lineConfigs[i])
    }
  }

  //////////////////////////////////////////////////////////////////////////

  override fun calcPoint(source: Point, dest: Point, adapter: Adapter): Point {
    val srcValue = adapter.sourceValue(source)
    val msmpPoint = dest as MsmaPoint
    for (i in 0 until 10) {
      msmpPoint.values[i] = calcs[i]?.addAndGetAverage(srcValue) ?: Double.NaN
    }
    return msmpPoint
  }

  override fun resetCalc() {
    val config = calcConfig as CalcConfig
    for (i in 0 until 10) {
      if (config.periods[i] > 0) {
        if (calcs[i] == null) {
          calcs[i] = SmaCalc(config.periods[i])
        } else {
          // An existing calc is reset to the new period rather than replaced.
          calcs[i]!!.resetWithPeriod(config.periods[i])
        }
      } else {
        if (calcs[i] != null) {
          calcs[i] = null
        }
      }
    }
  }

  //////////////////////////////////////////////////////////////////////////

  open class CalcConfig : Render.CalcConfig() {
    lateinit var periods: Array<Int>
  }

  class MsmaPoint : Point() {
    val values = DoubleArray(10) { Double.NaN }

    /**
     * Slot 0 stands for the whole point, so this is NaN when slot 0 is inactive.
     */
    override fun primaryValue(): Double = values[0]

    override fun valueAt(index: Int): Double = if (index in 0 until 10) {
      values[index]
    } else {
      Double.NaN
    }

    /**
     * Copies all ten slots, including inactive ones that hold NaN.
     */
    override fun copy(): Point {
      return MsmaPoint().also { dest ->
        for (i in 0 until 10) {
          dest.values[i] = this.values[i]
        }
      }
    }
  }

  open class PlotConfigs : Render.PlotConfigs() {
    lateinit var lineConfigs: Array<LinePlotter.Config>
  }

  private val calcs = arrayOfNulls<SmaCalc>(10)
  private val plotters = arrayOfNulls<Plotter>(10)

}
