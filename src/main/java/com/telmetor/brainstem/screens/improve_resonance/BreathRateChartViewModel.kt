/*
 * ViewModel that only re-exposes the shared repository's flow, so every instance observes the same
 * chart state.
 */
package com.telmetor.brainstem.screens.improve_resonance

import androidx.lifecycle.ViewModel

class BreathRateChartViewModel() : ViewModel() {
    val repository = BreathRateChartRepository

    val uiState = repository.uiState
}
