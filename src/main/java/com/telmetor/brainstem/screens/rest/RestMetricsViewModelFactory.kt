/*
 * Creates RestMetricsViewModel for any requested class it is assignable to, ViewModel itself
 * included, and throws IllegalArgumentException for any other class.
 */
package com.telmetor.brainstem.screens.rest

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RestMetricsViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        if (modelClass.isAssignableFrom(RestMetricsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RestMetricsViewModel() as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
