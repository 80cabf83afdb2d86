/*
 * Holds one process-wide flow of breath rate chart state. The seed passes an empty point list, so
 * BreathRateChartUiState's init loads stored resonance data when a data file exists.
 */
package com.telmetor.brainstem.screens.improve_resonance

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object BreathRateChartRepository {
    val mutableUiState = MutableStateFlow(
        BreathRateChartUiState(
            listOf(optimalRateMetric),
            false,
            optimalRateMetric.label,
            emptyList()
        )
    )
    /**
     * Read-only view that viewmodels collect; new states are published through mutableUiState.
     */
    val uiState: StateFlow<BreathRateChartUiState> = mutableUiState.asStateFlow()
}
