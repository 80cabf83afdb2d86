/*
 * Creates ECGViewModel for a ViewModelProvider and throws IllegalArgumentException for any other
 * requested class.
 */
package com.telmetor.brainstem.screens.realtime.rhythm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ECGViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes, such as ViewModel itself.
        if (modelClass.isAssignableFrom(ECGViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ECGViewModel() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
