/*
 * Holds the single process-wide chart state, which starts with the default metrics, the first of
 * them selected, no daily points and daily mode.
 */
package com.telmetor.brainstem.screens.improve_breathing

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object HistChartRepository {
    val mutableUiState = MutableStateFlow(
        BreathExerciseState(
            availableMetrics = defaultMetrics,
            selectedMetricLabel = defaultMetrics.first().label,
            dailyPoints = emptyList(),
            isMonthlySelected = false,
        )
    )
    val stateFlow: StateFlow<BreathExerciseState> = mutableUiState.asStateFlow()

    fun setMonthlySelected(monthlySelected: Boolean) {
        // The update lambda may rerun on concurrent writes, so updateMonthlyDataIfNeeded(3) runs
        // on the fresh copy before that copy is published.
        mutableUiState.update { state ->
            state.copy(isMonthlySelected = monthlySelected).also { it.updateMonthlyDataIfNeeded(3) }
        }
    }
}
