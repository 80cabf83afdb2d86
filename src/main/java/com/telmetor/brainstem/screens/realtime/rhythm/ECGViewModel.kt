package com.telmetor.brainstem.screens.realtime.rhythm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn

class ECGViewModel : ViewModel(){
    val uiState: MutableStateFlow<ECGUiState> = MutableStateFlow(ECGUiState())

    /**
     * Updates go only through uiState. Subscribers see an empty ECGUiState until the first value
     * is collected.
     */
    val sharedState: StateFlow<ECGUiState> = uiState.asStateFlow().stateIn(
        scope = viewModelScope,
        // Keep the flow active for 5 seconds after the last subscriber leaves.
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = ECGUiState()
    )

    /**
     * 10 * 65 = 650 points.
     */
    val maxPoints = 10 * 65
}
