/*
 * Exposes the state of the singleton TimerRepository, so the state outlives any one ViewModel
 * instance.
 */
package com.telmetor.brainstem.screens.posturechange

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.StateFlow

class TimerViewModel : ViewModel() {
    val repository = TimerRepository

    val uiState: StateFlow<TimerUiState> = TimerRepository.uiState
}
