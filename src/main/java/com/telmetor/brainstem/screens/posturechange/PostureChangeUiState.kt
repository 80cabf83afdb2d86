package com.telmetor.brainstem.screens.posturechange

import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.IDataPoint
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.MetricDescr
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScrollableLineChartUiState

/**
 * Represents the UI state for the posture analysis chart screen.
 * It extends the generic [ScrollableLineChartUiState].
 *
 * @param availableMetrics A list of metrics available for display, typically containing just the "Not in Use" metric.
 * @param selectedMetricLabel The label of the currently selected metric.
 * @param isMonthlySelected A boolean indicating whether to display monthly aggregated data.
 * @param dailyPoints A list of daily data points to be displayed on the chart.
 */
data class PostureChangeUiState(
    override val availableMetrics: List<MetricDescr>,
    override val selectedMetricLabel: String,
    override val isMonthlySelected: Boolean,
    override var dailyPoints: List<IDataPoint>,
) : ScrollableLineChartUiState() {

    /**
     * Runs on every construction, including copy(), so the load and monthly rendering can repeat
     * whenever the state is copied.
     */
    init {
        // Load existing data points from storage if none are provided and the file exists.
        if (dailyPoints.isEmpty()) {
            // Only an empty list triggers this load. A missing file leaves the points empty, and
            // monthly rendering is then skipped.
            val storage = DataPointStorage.instanceForPosture
            if (storage.isDataFileExists()) {
                dailyPoints = storage.loadDataPoints(1)
            }
        }

        // If monthly view is selected and there are daily points, render the monthly data.
        if (dailyPoints.isNotEmpty() && isMonthlySelected) {
            // Placed after the load, so points read from storage are also rendered monthly when
            // that view is selected.
            renderMonthlyData(1)
        }
    }
}
