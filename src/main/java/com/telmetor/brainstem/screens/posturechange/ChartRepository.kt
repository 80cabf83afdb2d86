package com.telmetor.brainstem.screens.posturechange

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Singleton object for storing and providing access to the UI state of the line chart.
 * It encapsulates the state management logic and exposes a read-only StateFlow for observing changes.
 */
object ChartRepository {

    /**
     * MutableStateFlow instance for internal state management.
     * Initialized with a state holding only the "Not in Use" metric and no data points.
     */
    val mutableState = MutableStateFlow(
        PostureChangeUiState(
            listOf(notInUseMetric),
            notInUseMetric.label,
            false,
            emptyList()
        )
    )

    /**
     * Publicly accessible, observable state flow of the chart's UI data.
     */
    val state = mutableState.asStateFlow()

    /**
     * Switches between the daily and the monthly view and refreshes the monthly data if needed.
     */
    fun updateMonthlySelected(isMonthlySelected: Boolean) {
        // update may rerun this lambda if another writer changes the state first, so the copy and
        // refresh can happen more than once.
        mutableState.update {
            // copy() calls the constructor, so the init block runs again; carried-over points skip
            // the storage load.
            val newState = it.copy(isMonthlySelected = isMonthlySelected)
            // Runs on the copy before it is published, so observers see the new flag only after
            // this step.
            newState.updateMonthlyDataIfNeeded(1)
            newState
        }
    }
}
