/*
 * Builds PeaqViewModel instances with the repository and device name it holds, since the view
 * model has no no-argument constructor.
 */
package com.telmetor.brainstem.screens.peaq.tools

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PeaqViewModelFactory(
    private val repository: PeaqRepository,
    private val deviceName: String
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class that PeaqViewModel can be assigned to gets a new instance, and every
        // other class fails with IllegalArgumentException.
        if (modelClass.isAssignableFrom(PeaqViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PeaqViewModel(repository, deviceName) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
