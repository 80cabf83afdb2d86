/*
 * An axis label holding a value and optional text, plus pixel position and highlight state set
 * while drawing.
 */
package com.norvotor.chartfragment.scales

interface IScaleLabelCalc {
  open class LabelInfo(val value: Float, private val text: String?) {
    var pixelX = Float.NaN
    var highlighted = false
    open val label: String? get() = text
  }
}
