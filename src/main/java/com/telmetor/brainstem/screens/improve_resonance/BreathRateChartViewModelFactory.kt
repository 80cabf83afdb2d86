/*
 * Factory that lets ViewModelProvider build BreathRateChartViewModel, which takes no constructor
 * arguments.
 */
package com.telmetor.brainstem.screens.improve_resonance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The cast is unchecked, but the type check below makes it hold at runtime.
 */
@Suppress("UNCHECKED_CAST")
class BreathRateChartViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also true when the requested class is ViewModel itself. Any unrelated class throws
        // IllegalArgumentException.
        return if (modelClass.isAssignableFrom(BreathRateChartViewModel::class.java)) {
            BreathRateChartViewModel() as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
