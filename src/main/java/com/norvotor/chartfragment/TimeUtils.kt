/*
 * Formats x-axis date labels for a chart and defines the period and rank numbers that choose a
 * format. formatDateLabel matches an exact period in seconds against the PERIOD_ constants and
 * reads only the Calendar fields that period shows. formatDateLabelDefault drops the suffix when a
 * flag bit is set and always asks for the hourly ':00' form. DateRank only groups integer
 * constants, and their order encodes label importance. CURRENT_YEAR is read once, in the
 * Asia/Tokyo zone, when the object is first used.
 */
package com.norvotor.chartfragment

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    // Date/time and label formatting helpers
    const val ZERO_DIGIT = "0"
    const val SPACE = " "

    // Chart periods in seconds
    const val PERIOD_3M = 60 * 3
    const val PERIOD_5M = 60 * 5
    const val PERIOD_10M = 60 * 10
    const val PERIOD_15M = 60 * 15
    const val PERIOD_30M = 60 * 30
    const val PERIOD_1H = 60 * 60
    const val PERIOD_4H = PERIOD_1H * 4
    const val PERIOD_1D = PERIOD_1H * 24
    /**
     * 168 hours, which is 604,800 seconds.
     */
    const val PERIOD_1W = PERIOD_1H * 168
    /**
     * 744 hours (31 days), which is 2,678,400 seconds, the same number as DateRank.YEAR_START.
     */
    const val PERIOD_1MO = PERIOD_1H * 744
    /**
     * 8,928 hours, twelve 744-hour months, which is 32,140,800 seconds.
     */
    const val PERIOD_1Y = PERIOD_1H * 8928
    const val PERIOD_YEARLY = PERIOD_1Y

    // Granularity codes of a date series, ordered from fine to coarse; the smallest code over all
    // dates gives the series granularity (1 = seconds, 60 = minutes).
    const val PERIOD_HOUR = PERIOD_1H
    const val PERIOD_MULTI_HOUR = PERIOD_4H
    const val PERIOD_DAY = PERIOD_1D
    const val PERIOD_WEEK = PERIOD_1W
    const val PERIOD_MONTH = PERIOD_1MO
    const val PERIOD_YEAR = PERIOD_1Y
    /**
     * Int.MAX_VALUE is larger than every other code here, so it never wins a smallest-code
     * comparison against them.
     */
    const val PERIOD_MAX = Int.MAX_VALUE

    /**
     * Being a val on an object, this stays fixed for the life of the process, even if the year
     * changes while it runs.
     */
    val CURRENT_YEAR: Int = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))[Calendar.YEAR]
    private val dateTimeFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.JAPANESE)
    /**
     * Values above 9 print as they are, and anything else gets a '0' in front, so 7 gives '07'.
     */
    fun padTwoDigits(n: Int) = if (n > 9) "$n" else ZERO_DIGIT + n

    /**
     * Holds no state; its companion only carries constants, so it is used by name as a place for
     * them.
     */
    abstract class DateRank {
        companion object {
            // --- 秒単位の時間定数 ---
            const val SECONDS_31 = 31          // 31秒
            const val SECONDS_61 = 61          // 61秒
            const val SECONDS_300 = 300        // 5分
            const val SECONDS_600 = 600        // 10分
            const val SECONDS_900 = 900        // 15分
            const val SECONDS_1800 = 1800      // 30分
            const val SECONDS_1801 = 1801      // 30分+1秒
            const val SECONDS_3600 = 3600      // 1時間
            const val SECONDS_14400 = 14400    // 4時間
            const val SECONDS_43200 = 43200    // 12時間
            const val SECONDS_43201 = 43201    // 12時間+1秒
            const val SECONDS_43202 = 43202    // 12時間+2秒
            const val SECONDS_86400 = 86400    // 1日
            const val SECONDS_86401 = 86401    // 1日+1秒
            const val SECONDS_86402 = 86402
            const val SECONDS_86404 = 86404
            const val SECONDS_604800 = 604800  // 1週間
            const val SECONDS_604801 = 604801  // 1週間+1秒
            const val SECONDS_2592000 = 2592000 // 30日
            const val SECONDS_2592001 = 2592001 // 30日+1秒
            const val SECONDS_2592002 = 2592002 // 30日+2秒
            const val SECONDS_2678400 = 2678400 // 31日
            const val SECONDS_31104000 = 31104000 // 360日

            // Label ranks. A larger rank is a more important label; the value also picks the
            // label format in TimeScale.draw.
            const val MINUTE = SECONDS_61
            /**
             * At 31, this is below MINUTE's 61, so a last-minute label ranks lowest of all.
             */
            const val MINUTE_LAST = SECONDS_31
            const val MINUTE_5 = SECONDS_300
            const val MINUTE_10 = SECONDS_600
            const val MINUTE_15 = SECONDS_900
            const val MINUTE_30 = SECONDS_1800
            /**
             * 1801 is one above MINUTE_30, so an hour tick outranks a half-hour label but stays
             * below HOUR.
             */
            const val HOUR_TICK = SECONDS_1801
            const val HOUR = SECONDS_3600
            const val DEFAULT = SECONDS_14400
            /**
             * MULTI_HOUR_TICK (43201) and DAY_TICK (43202) fall between DEFAULT (14400) and DAY
             * (86400).
             */
            const val MULTI_HOUR_TICK = SECONDS_43201
            const val DAY_TICK = SECONDS_43202
            const val DAY = SECONDS_86400
            const val DAY_LAST = SECONDS_86401
            /**
             * MONTH_TICK and YEAR_TICK sit just above DAY_LAST and far below MONTH.
             */
            const val MONTH_TICK = SECONDS_86402
            const val YEAR_TICK = SECONDS_86404
            const val MONTH = SECONDS_2592000
            const val MONTH_LAST = SECONDS_2592001
            const val YEAR_CHANGE = SECONDS_2592002
            /**
             * YEAR_START (31 days) sits above YEAR_CHANGE and below YEAR.
             */
            const val YEAR_START = SECONDS_2678400
            const val YEAR = SECONDS_31104000
        }
    }

    /**
     *  x軸のdate設定
     * // primaryPeriodが1分足の場合は、hh:mmになる
     * // primaryPeriodが5分足の場合は、hh:mmになる
     * // primaryPeriodが1時間足の場合は、hh:mmになる
     * // primaryPeriodが日足の場合は、dになる
     *
     */
    @JvmStatic
    fun formatDateLabel(date: Calendar, period: Int, dateSuffix: String?, addPeriodSuffix: Boolean): String {
        // Only exact matches of period reach a format, so any other value, such as 120, falls
        // through to the fixed '00:00'.
        return when {
            // 1秒
            period == 1 -> {
                // The hour is not padded, and seconds appear only when nonzero: 9:05:00 gives
                // '9:05' and 9:05:07 gives '9:05:07'.
                val mm = date[Calendar.MINUTE]
                val ss = date[Calendar.SECOND]
                val h = date[Calendar.HOUR_OF_DAY]
                "$h:" + padTwoDigits(mm) + if (ss != 0) ":" + padTwoDigits(ss) else ""
            }
            // 1分
            period == 60 || period == PERIOD_3M || period == PERIOD_5M
                    || period == PERIOD_10M || period == PERIOD_15M || period == PERIOD_30M -> {
                // All minute periods share the h:mm form, so 14:30 gives '14:30' and 9:05 gives
                // '9:05'.
                val m = date[Calendar.MINUTE]
                val h = date[Calendar.HOUR_OF_DAY]
                "$h:" + padTwoDigits(m)
            }
            period == PERIOD_1H -> {
                // Single-digit hours get a leading space instead of a zero: 9 gives ' 9:00', or '
                // 9' when addPeriodSuffix is true.
                val hh = date[Calendar.HOUR_OF_DAY]
                (if (hh > 9) "$hh" else SPACE + hh) + if (!addPeriodSuffix) ":00" else ""
            }
            period == PERIOD_1D || period == PERIOD_1W -> {
                // Writes the day of month plus the optional suffix; a null suffix adds nothing, so
                // the 5th gives '5'.
                val dd = date[Calendar.DAY_OF_MONTH]
                "$dd${dateSuffix ?: ""}"
            }
            period == PERIOD_1MO -> {
                // Calendar months are zero-based, so January (0) shows the year instead of a name;
                // other months index the Dict month tables, where March is index 2.
                val mon = date[Calendar.MONTH]
                val date = if (mon != 0) {
                    if (Dict.isJapanese) {
                        Dict.jaMonths[mon % 12]
                    } else {
                        Dict.enMonths[mon % 12]
                    }
                } else {
                    date[Calendar.YEAR].toString()
                }
                date
            }
            // Yearly labels are just the year number.
            period == PERIOD_1Y -> date[Calendar.YEAR].toString()
            period == PERIOD_1Y or PERIOD_1MO -> {
                "${date[Calendar.YEAR]}/${padTwoDigits(date[Calendar.MONTH] + 1)}"
            }
            else -> "00:00"
        }
    }

    /**
     * @param flag ビット値4が立っている場合はdateSuffixを使わない
     */
    @JvmStatic
    fun formatDateLabelDefault(
        date: Calendar, period: Int, dateSuffix: String?, flag: Int
    ): String {
        // Bit 4 of flag drops the suffix (flag 5 drops it, flag 3 keeps it). addPeriodSuffix is
        // false, so hourly labels keep ':00'.
        return formatDateLabel(
            date, period, if (flag and 4 != 0) null else dateSuffix, false
        )
    }

}
