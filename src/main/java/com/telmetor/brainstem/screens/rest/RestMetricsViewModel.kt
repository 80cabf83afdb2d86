/*
 * Exposes the singleton repository's shared uiState and applies toggle changes with update, which
 * retries copy() when concurrent writes occur, such as a newly recorded point.
 */
package com.telmetor.brainstem.screens.rest

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.update

class RestMetricsViewModel : ViewModel() {

    val repository = RestMetricsRepository
    val uiState = repository.uiState

    fun onDailyToggleChange(isMonthlySelected: Boolean) {
        repository.mutableUiState.update { it.copy(isMonthlySelected = isMonthlySelected) }
    }

    fun onBaselineToggleChange(isBaselineShown: Boolean) {
        repository.mutableUiState.update { it.copy(isBaselineShown = isBaselineShown) }
    }

}
