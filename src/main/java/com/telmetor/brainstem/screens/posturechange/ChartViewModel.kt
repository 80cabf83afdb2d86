package com.telmetor.brainstem.screens.posturechange

import androidx.lifecycle.ViewModel

/**
 * ViewModel for the posture change chart screen.
 * It manages the UI state for the chart and interacts with the [ChartRepository].
 *
 * @param repository Instance of the [ChartRepository] object.
 */
class ChartViewModel(private val repository: ChartRepository = ChartRepository) : ViewModel() {

    /**
     * Exposes the chart's UI state from the repository as a observable StateFlow.
     */
    val state = repository.state

    /**
     * Called when the daily/monthly switch is toggled.
     */
    fun onDailyMonthlyToggleChange(isMonthlySelected: Boolean) {
        // The state lives in the shared repository object, so every view model instance sees this
        // toggle.
        repository.updateMonthlySelected(isMonthlySelected)
    }
}
