/*
 * Builds TimerViewModel for the ViewModelProvider. Any requested class that is not assignable from
 * TimerViewModel gets an IllegalArgumentException instead.
 */
package com.telmetor.brainstem.screens.posturechange

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class TimerViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(TimerViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return TimerViewModel() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
