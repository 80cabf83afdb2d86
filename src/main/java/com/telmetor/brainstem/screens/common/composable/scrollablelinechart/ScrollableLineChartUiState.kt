package com.telmetor.brainstem.screens.common.composable.scrollablelinechart

import androidx.compose.ui.graphics.Color
import java.util.Calendar
import java.util.Date

/**
 * The UI state for the line chart composable.
 */
abstract class ScrollableLineChartUiState {
    /**
     * All available metrics that can be chosen.
     */
    abstract val availableMetrics: List<MetricDescr>

    /**
     * The label of the currently selected metric.
     */
    abstract val selectedMetricLabel: String

    /**
     * The index of the currently selected metric.
     */
    val selectedMetricIndex: Int get() = findMetricIndex(selectedMetric)

    /**
     * The color of the currently selected metric.
     */
    val chartColor: Color get() = selectedMetric.color

    /**
     * The daily points for the chart.
     */
    abstract val dailyPoints: List<IDataPoint>

    /**
     * Whether we use the monthly data.
     */
    abstract val isMonthlySelected: Boolean

    /**
     * If true, the baseline is shown.
     */
    open val isBaselineShown: Boolean = false

    /**
     * The average value for the selected metric.
     */
    var selectedMetricAverage: Float = Float.NaN

    /**
     * The title of the horizontal scale.
     */
    open val horScaleTitle: String = "Time"

    /**
     * The title of the vertical scale.
     */
    val vertScaleTitle: String get() = selectedMetric.title

    /**
     * Returns true if the chart has at least one point.
     */
    fun hasDataPoints(): Boolean = dataPoints.isNotEmpty()

    var monthlyPoints: List<IDataPoint> = listOf()

    val dataPoints: List<IDataPoint>
        get() = if (isMonthlySelected) monthlyPoints else dailyPoints

    /**
     * Returns the value of the point for the currently selected metric.
     */
    fun pointValue(point: IDataPoint) = point[selectedMetricIndex]

    /**
     * Finds the index of the given metric.
     */
    fun findMetricIndex(metric: MetricDescr): Int {
        // This compares by identity, not equality, and returns -1 when the instance is not in the
        // list.
        return availableMetrics.indexOfFirst { it === metric }
    }

    /**
     * Returns the currently selected metric description.
     */
    fun findSelectedMetricDescription(): MetricDescr {
        // An unknown label falls back to the first metric. An empty metric list throws here.
        return availableMetrics.firstOrNull { it.label == selectedMetricLabel }
            ?: availableMetrics.first()
    }

    /**
     * The currently selected metric description.
     */
    val selectedMetric: MetricDescr
        get() = findSelectedMetricDescription()

    /**
     * Returns the scale parameters of the currently selected metric.
     */
    fun scaleParams(): ScaleParams {
        return selectedMetric.scaleParams
    }

    /**
     * Recalculates the monthly data.
     */
    fun renderMonthlyData(pointSize: Int) {
        // Group by the year and month
        val byYearAndMonth = dailyPoints.groupBy {
            // Date.year counts from 1900 and Date.month runs 0 to 11, so March 2024 gives 124 *
            // 100 + 2 = 12402. The month stays below 100, so the key % 100 below recovers it.
            it.date.year * 100 + it.date.month
        }

        // Zero stands for the year 1900, so the first month after 1900 always gets a year prefix.
        var lastReadYear = 0

        // groupBy keeps the order in which keys are first seen, so monthly points follow the order
        // of the daily points. The year prefix appears only where the year differs from the
        // previous group.
        monthlyPoints = byYearAndMonth.map {
            // Find the average across the month
            var total = it.value.sumOf { it[selectedMetricIndex].toDouble() }
            // Every group from groupBy holds at least one point, so this never divides by zero.
            val avg = (total / it.value.size).toFloat()

            val month = it.key % 100
            val date = it.value.first().date
            // The deprecated Date constructor also takes years since 1900, so date.year passes
            // through unchanged.
            val monthDate = Date(date.year, month, 1)
            var dateText = monthAbbreviation(month)

            // If we've transitioned to a new year, include the year in the label
            if (monthDate.year != lastReadYear) {
                lastReadYear = monthDate.year

                // For example, year 124 and month 2 give "2024 Mar".
                dateText = "${lastReadYear + 1900} $dateText"
            }

            // Only the selected metric's slot is set here, so a different metric needs another
            // render.
            val result = IDataPoint.create(pointSize, dateText, monthDate)
            result[selectedMetricIndex] = avg

            result
        }
    }

    /**
     * Rebuilds only when there is daily data and monthly mode is on. Otherwise monthlyPoints keeps
     * its last value.
     */
    fun updateMonthlyDataIfNeeded(pointSize: Int) {
        // When recorded data is updated, monthly data also needs to be updated
        if (dailyPoints.isNotEmpty() && isMonthlySelected) {
            renderMonthlyData(pointSize)
        }
    }

    /**
     * Labels: the first point gets "2024 Mar", a new year gets "2025 Jan", a new month gets "Feb
     * 3", and the same month gets just "3".
     */
    fun renderPointWithLabel(newPoint: IDataPoint): IDataPoint {
        val existingPoint = dailyPoints.lastOrNull();
        val hasDate = existingPoint != null

        val newDate = newPoint.date

        val label = if (hasDate) {
            val lastDate = existingPoint!!.date

            var yearPart = ""

            if (lastDate.year != newDate.year) {
                yearPart = (newDate.year + 1900).toString()
            }

            var monthPart = ""

            // A year change forces the month in, so the label reads "2025 Jan" rather than just
            // "2025".
            if (lastDate.month != newDate.month || yearPart.isNotEmpty()) {
                monthPart = monthAbbreviation(newDate.month)
            }

            if (yearPart.isNotEmpty()) {
                "$yearPart $monthPart"
            } else {
                // If there is no year part, add the actual day part
                "$monthPart ${newDate.date}".trim()
            }
        } else {
            // If there is no last date, use the year and month
            "${newDate.year + 1900} ${monthAbbreviation(newDate.month)}"
        }

        val point = IDataPoint.create(newPoint.size, label, newPoint.date)
        point.copyValuesFrom(newPoint)

        return point
    }

    companion object {
        /**
         * Takes Calendar's zero-based month, the same range as Date.month.
         */
        fun monthAbbreviation(month: Int): String {
            return when (month) {
                Calendar.JANUARY -> "Jan"
                Calendar.FEBRUARY -> "Feb"
                Calendar.MARCH -> "Mar"
                Calendar.APRIL -> "Apr"
                Calendar.MAY -> "May"
                Calendar.JUNE -> "Jun"
                Calendar.JULY -> "Jul"
                Calendar.AUGUST -> "Aug"
                Calendar.SEPTEMBER -> "Sep"
                Calendar.OCTOBER -> "Oct"
                Calendar.NOVEMBER -> "Nov"
                Calendar.DECEMBER -> "Dec"
                else -> "Unknown"  // This should never happen
            }
        }
    }
}
