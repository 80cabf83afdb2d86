/*
 * A time-axis label whose text defaults to its date shown as month/day.
 */
package com.norvotor.chartfragment.scales

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

interface ITimeLabelCalc {
  class LabelInfo(value: Float, text: String?) : IScaleLabelCalc.LabelInfo(value, text) {
    var date: Date? = null
    var rank = 0
    var formattedLabel: String? = null

    /**
     * Builds month/day in Asia/Tokyo time only while formattedLabel is null or empty, then caches
     * it, so March 7 there gives 3/7.
     */
    override val label: String?
      get() {
        if (formattedLabel.isNullOrEmpty()) {
          val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))
          calendar.time = date
          formattedLabel = "${calendar[Calendar.MONTH] + 1}/${calendar[Calendar.DATE]}"
        }
        return formattedLabel
      }
  }
}
