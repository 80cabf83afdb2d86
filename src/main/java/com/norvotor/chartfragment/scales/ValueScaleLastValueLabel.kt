/*
 * Reusable bounds, path and text for the last-value label.
 */
package com.norvotor.chartfragment.scales

import android.graphics.Path
import android.graphics.Rect

internal class ValueScaleLastValueLabel {
  val bounds = Rect()

  val path = Path()

  /** label */
  var text: String = ""
}
