package com.norvotor.chartfragment.scales

import com.norvotor.chartfragment.configs.ChartConfig
import java.util.Date

internal class DateIterator : IDateIterator {

  lateinit var config: ChartConfig
  lateinit var dates: ArrayList<Date>
  var size = 0

  override val start: Int
    get() = (end - config.visibleCount).coerceAtLeast(0)

  /**
   * Capped at size, e.g. size 100, marginCount 5, scrollCount 10 gives 95; start is then end minus
   * visibleCount, at least 0.
   */
  override val end: Int
    get() = (size + config.marginCount - config.scrollCount).coerceAtMost(size)

  override fun getDate(index: Int) = if (index in 0 until size) dates[index] else null

}
