package com.norvotor.chartfragment.scales

import com.norvotor.chartfragment.configs.ChartConfig
import java.util.Date

class DateIterator : IDateIterator {

  lateinit var config: ChartConfig
  lateinit var dates: ArrayList<Date?>
  var size = 0

  override val start: Int
    get() = (end - config.barCount).coerceAtLeast(0)

  /**
   * Capped at size, e.g. size 100, extraCount 5, revStart 10 gives 95; start is then end minus
   * barCount, at least 0.
   */
  override val end: Int
    get() = (size + config.extraCount - config.revStart).coerceAtMost(size)

  override fun getDate(index: Int) = if (index in 0 until size) dates[index] else null

}
