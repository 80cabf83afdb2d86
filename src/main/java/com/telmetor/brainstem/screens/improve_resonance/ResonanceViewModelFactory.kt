/*
 * Factory that lets ViewModelProvider build BreathTestViewModel for the resonance screen using its
 * no-argument constructor.
 */
package com.telmetor.brainstem.screens.improve_resonance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
class ResonanceViewModelFactory: ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts BreathTestViewModel or any supertype of it. An unrelated class throws
        // IllegalArgumentException, and the unchecked cast depends on this check.
        return if (modelClass.isAssignableFrom(BreathTestViewModel::class.java)) {
            BreathTestViewModel() as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
