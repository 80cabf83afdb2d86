/*
 * Holds the breathing chart's UI state on the shared scrollable line chart state. Construction
 * itself may load stored breath points when none are given and the storage file exists, then
 * render monthly data if monthly is selected.
 */
package com.telmetor.brainstem.screens.improve_breathing

import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.IDataPoint
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.MetricDescr
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScrollableLineChartUiState

data class BreathExerciseState(
    override val availableMetrics: List<MetricDescr>,
    override val isMonthlySelected: Boolean,
    override val selectedMetricLabel: String,
    override var dailyPoints: List<IDataPoint>
) : ScrollableLineChartUiState() {

    init {
        // Fall back to the stored breath data when no points were passed in
        if (dailyPoints.isEmpty()) {
            val dataPointStorage = DataPointStorage.instanceForBreath
            if (dataPointStorage.isDataFileExists()) {
                dailyPoints = dataPointStorage.loadDataPoints(3)
            }
        }
        // Runs after the fallback so monthly rendering sees loaded points; copy() also runs init,
        // repeating both steps.
        if (dailyPoints.isNotEmpty() && isMonthlySelected) {
            renderMonthlyData(3)
        }
    }
}
