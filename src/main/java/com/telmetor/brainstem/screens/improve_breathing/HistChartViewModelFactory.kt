/*
 * Builds HistChartViewModel for ViewModelProvider and rejects, with IllegalArgumentException, any
 * class that is neither HistChartViewModel nor a supertype of it. The view model needs no
 * arguments because its state comes from the HistChartRepository object.
 */
package com.telmetor.brainstem.screens.improve_breathing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HistChartViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(HistChartViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        // the repository is an object, so it can be referenced directly
        val repo = HistChartRepository
        @Suppress("UNCHECKED_CAST")
        return HistChartViewModel() as T
    }
}
