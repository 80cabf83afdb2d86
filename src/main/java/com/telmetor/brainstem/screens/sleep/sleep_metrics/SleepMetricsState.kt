/*
 * Holds the sleep-metrics chart's UI state: the metric list, the monthly toggle, the selected
 * metric label (by default the first metric's label) and the daily points.
 */
package com.telmetor.brainstem.screens.sleep.sleep_metrics

import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.IDataPoint
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.MetricDescr
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScrollableLineChartUiState

/**
 * dailyPoints is a var, so it can be reassigned after construction.
 */
data class SleepMetricsState(
    override val availableMetrics: List<MetricDescr> = defaultMetrics,
    override val isMonthlySelected: Boolean = false,
    override val selectedMetricLabel: String = defaultMetrics[0].label, //Total Sleep

    override var dailyPoints: List<IDataPoint> = emptyList()
) : ScrollableLineChartUiState() {

    companion object {
        const val POINT_SIZE = 5
    }

    /**
     * Returns null when dailyPoints is empty.
     */
    fun getLastPoint(): IDataPoint? = dailyPoints.lastOrNull()

}
