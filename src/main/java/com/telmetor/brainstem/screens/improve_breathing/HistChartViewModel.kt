/*
 * Exposes HistChartRepository's state and forwards the Daily/Monthly toggle to it; because that
 * state lives in a singleton object, every instance shares it and it outlives this view model.
 */
package com.telmetor.brainstem.screens.improve_breathing

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.StateFlow

class HistChartViewModel() : ViewModel() {

    // expose the UI state directly from the object
    val repository = HistChartRepository
    val uiState: StateFlow<BreathExerciseState> = HistChartRepository.stateFlow

    fun onDailyMonthlyToggleChange(monthlySelected: Boolean) {
        repository.setMonthlySelected(monthlySelected)
    }
}
