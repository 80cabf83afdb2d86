/*
 * Reusable outline and fill paths for the stop-line handle.
 */
package com.norvotor.chartfragment.scales

import android.graphics.Path

internal class ValueScaleStopLineHandle {
  val outlinePath = Path()
  val fillPath = Path()
}
