/*
 * Exposes a start/end index range and a nullable date for each index.
 */
package com.norvotor.chartfragment.scales

import java.util.Date

interface IDateIterator {
  val start: Int
  val end: Int
  fun getDate(index: Int): Date?
}
