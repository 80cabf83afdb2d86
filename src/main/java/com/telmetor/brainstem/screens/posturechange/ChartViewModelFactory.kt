/*
 * Builds ChartViewModel instances for a ViewModelProvider, handing each one the ChartRepository
 * singleton, so every such view model observes the same chart state.
 */
package com.telmetor.brainstem.screens.posturechange

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ChartViewModelFactory() : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ChartViewModel::class.java)) {
            return ChartViewModel(ChartRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
