/*
 * Holds the chart state for cardiovascular variability and average heart rate. By default it
 * offers both metrics from cvvHrDefaultMetrics, selects the first one's label and starts with no
 * daily points.
 */
package com.telmetor.brainstem.screens.sleep.sleep_metrics

import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.IDataPoint
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.MetricDescr
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScrollableLineChartUiState

data class CvvHrState(
    override val availableMetrics: List<MetricDescr> = cvvHrDefaultMetrics,
    override val isMonthlySelected: Boolean = false,
    override val selectedMetricLabel: String = cvvHrDefaultMetrics[0].label,
    override var dailyPoints: List<IDataPoint> = emptyList(),
) : ScrollableLineChartUiState() {
    /**
     * Uses Kotlin's last(), so this throws NoSuchElementException while dailyPoints is empty, as
     * it is by default.
     */
    val lastPoint get() = dailyPoints.last()

    companion object {
        const val POINT_SIZE = 2
    }
}
