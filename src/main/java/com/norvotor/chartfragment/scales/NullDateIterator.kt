/*
 * An empty date range whose start and end are both 0 and whose every date is null, shared as
 * EMPTY.
 */
package com.norvotor.chartfragment.scales

import java.util.Date

internal class NullDateIterator : IDateIterator {

  override val start: Int
    get() = 0

  override val end: Int
    get() = 0

  override fun getDate(index: Int): Date? = null

  companion object {
    val EMPTY = NullDateIterator()
  }
}
