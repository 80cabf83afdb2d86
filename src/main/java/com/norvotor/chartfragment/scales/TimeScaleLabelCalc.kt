/*
 * Holds the time-axis labels that TimeScale.draw prunes and annotates. It also holds calendars
 * fixed to Asia/Tokyo and measuring scratch objects, all reused across draws.
 */
package com.norvotor.chartfragment.scales

import android.graphics.Rect
import java.util.Calendar
import java.util.TimeZone

internal class TimeScaleLabelCalc {
  val labels = ArrayList<ITimeLabelCalc.LabelInfo>()

  val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))
  val tempCalendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))
  val labelDistance = lazy { LabelDistance() }

  internal abstract class TextSize {
    companion object {
      val bounds = Rect()
    }

  }
}
