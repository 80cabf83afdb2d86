/*
 * Rounds axis ranges and steps to multiples of powers of ten. Callers set min, max and scale, then
 * call calculate. Each call multiplies scale by factor, so repeated calls compound. It then widens
 * min and max outward to multiples of scale and derives step and intervals from them.
 */
package com.norvotor.chartfragment.scales

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow

class MajorUnitCalc {

  class UnitInfo {
    @JvmField
    var minimum: Double = 0.0

    @JvmField
    var maximum: Double = 0.0

    @JvmField
    var unit: Double = 0.0
  }

  var min = 0.0
  var max = 0.0
  var scale = 0.0
  var niceMin = 0.0
  var niceMax = 0.0
  var step = 0.0
  var intervals = 0.0
  val LN10 = ln(10.0)

  /**
   * Rounds up at the leading digit, so 237 gives 300 and 0.0372 gives 0.04.
   */
  fun ceilToNice(value: Double): Double {
    val log10 = ln(value) / LN10
    val pow10 = 10.0.pow(floor(log10))
    return ceil(value / pow10) * pow10
  }

  fun calculate(factor: Double) {
    scale *= factor
    niceMax = ceil(max / scale) * scale
    niceMin = floor(min / scale) * scale
    step = if (factor > 1) {
      ceilToNice(scale)
    } else {
      val log10 = ln(scale) / LN10
      val pow10 = 10.0.pow(floor(log10))
      floor(scale / pow10) * pow10
    }
    intervals = Math.round((niceMax - niceMin) / step) - 1.0
  }
}
