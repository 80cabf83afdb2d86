/*
 * Builds ExerciseViewModel for ViewModelProvider, returning a new instance on each call; a
 * requested class that is neither ExerciseViewModel nor one of its supertypes throws
 * IllegalArgumentException.
 */
package com.telmetor.brainstem.screens.improve_breathing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ExerciseViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(ExerciseViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        @Suppress("UNCHECKED_CAST")
        return ExerciseViewModel() as T
    }
}
