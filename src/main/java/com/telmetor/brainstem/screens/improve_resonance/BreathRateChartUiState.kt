/*
 * Chart state for breath rate that fills itself from stored resonance data when it is created
 * without points. The init block runs on every construction, including copy(), so any instance
 * built with an empty list checks storage again. When the monthly view is selected, the loaded
 * points then go through renderMonthlyData from the ScrollableLineChartUiState base.
 */
package com.telmetor.brainstem.screens.improve_resonance

import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.IDataPoint
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.MetricDescr
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScrollableLineChartUiState

/**
 * UI state for the breath rate chart.
 */
data class BreathRateChartUiState(
    override val availableMetrics: List<MetricDescr>,
    override val isMonthlySelected: Boolean,
    override val selectedMetricLabel: String,
    override var dailyPoints: List<IDataPoint>
) : ScrollableLineChartUiState() {

    init {
        // Without given points, fall back to the stored resonance data, if any
        if (dailyPoints.isEmpty()) {
            val storage = DataPointStorage.instanceForResonance
            if (storage.isDataFileExists()) {
                // Reassigns the overridden var, so the state carries the loaded points from then
                // on.
                dailyPoints = storage.loadDataPoints(1)
            }
        }
        // Skipped when no data file existed, because dailyPoints then stays empty.
        if (dailyPoints.isNotEmpty() && isMonthlySelected) {
            renderMonthlyData(1)
        }
    }
}
