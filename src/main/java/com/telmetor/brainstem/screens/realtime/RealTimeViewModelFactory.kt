/*
 * Builds RealTimeViewModel for the lifecycle provider. A request for ViewModel itself also passes,
 * because it is a supertype of RealTimeViewModel.
 */
package com.telmetor.brainstem.screens.realtime

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RealTimeViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(RealTimeViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RealTimeViewModel() as T
        }
        // Reached for any class RealTimeViewModel cannot be assigned to, such as an unrelated
        // ViewModel subclass.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
