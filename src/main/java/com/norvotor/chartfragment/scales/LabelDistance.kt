/*
 * Spans of labels already placed, and the gap required between them.
 */
package com.norvotor.chartfragment.scales

internal class LabelDistance {
  val starts = ArrayList<Float>()
  val ends = ArrayList<Float>()
  var minDistance = 5f
}
