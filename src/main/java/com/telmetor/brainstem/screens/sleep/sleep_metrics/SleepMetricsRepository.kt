/*
 * Keeps one process-wide sleep metrics state in a StateFlow, seeded from stored data points when
 * the object is first accessed. Writers go through mutableState, and readers collect the read-only
 * state.
 */
package com.telmetor.brainstem.screens.sleep.sleep_metrics

import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

internal object SleepMetricsRepository {
    val mutableState = MutableStateFlow(
        SleepMetricsState()
            .run {
                val dataPointStorage = DataPointStorage.instanceForSleepMetrics
                // When no data file exists, the state starts with an empty point list instead of
                // attempting a load.
                val persistentPoints = if (dataPointStorage.isDataFileExists()) {
                    dataPointStorage.loadDataPoints(5)
                } else emptyList()
                // copy keeps every other SleepMetricsState default and replaces only dailyPoints.
                copy(dailyPoints = persistentPoints)
            }
    )
    /**
     * This is a read-only view of the same flow, so collectors see every value set through
     * mutableState.
     */
    val state = mutableState.asStateFlow()
}
