/*
 * Holds the chart state for the rest screen on top of ScrollableLineChartUiState. Its init block
 * runs on construction and on every copy(), so each toggle change recomputes the derived chart
 * values from the points that are carried over.
 */
package com.telmetor.brainstem.screens.rest

import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.IDataPoint
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.MetricDescr
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScrollableLineChartUiState
import java.util.Date

data class RestMetricsUiState(
    override val availableMetrics: List<MetricDescr>,
    override val isMonthlySelected: Boolean,
    override val isBaselineShown: Boolean,
    override val selectedMetricLabel: String,
    override var dailyPoints: List<IDataPoint>,
    var startDate: Date,
    var endDate: Date,
) : ScrollableLineChartUiState() {

    init {
        var allDailyPoints: List<IDataPoint> = dailyPoints

        // Storage is read only when no points were passed in, as with the repository's initial
        // state; copies keep the existing list and skip the load.
        if (allDailyPoints.isEmpty()) {

            val storage = DataPointStorage.instanceForRest
            if (storage.isDataFileExists()) {

                allDailyPoints = storage.loadDataPoints(5)
                dailyPoints = allDailyPoints
            }
        }

        if (allDailyPoints.isNotEmpty()) {

            if (isMonthlySelected) {
                renderMonthlyData(5)
            }
            // The baseline is the mean of the selected metric over dataPoints, and the date range
            // spans its first to last entry.
            if (isBaselineShown) {

                val average = dataPoints
                    .asSequence()
                    .map { it[selectedMetricIndex] }
                    .average()
                selectedMetricAverage = average.toFloat()

                startDate = dataPoints.first().date
                endDate = dataPoints.last().date
            }
        }
    }//~ init
}//~ data class RestMetricsUiState
