package com.telmetor.brainstem.screens.rest

import androidx.lifecycle.ViewModel

class RestMetricsViewModel : ViewModel() {

    /**
     * The repository is a singleton, so its state outlives this view model.
     */
    private val repository = RestMetricsRepository
    val uiState = repository.uiState

}
