/*
 * Lets the lifecycle library build HeartRateViewModel through its no-argument constructor. Any
 * other requested class is rejected with IllegalArgumentException.
 */
package com.telmetor.brainstem.screens.common.composable

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HeartRateViewModelFactory() : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(HeartRateViewModel::class.java)) {
            return HeartRateViewModel() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
