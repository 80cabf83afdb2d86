/*
 * Creates MetaDataViewModel with the activity it was built with; requests for any other class
 * throw IllegalArgumentException.
 */
package com.telmetor.brainstem.screens.share_metadata

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class MetaDataViewModelFactory(private val activity: FragmentActivity) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes when modelClass is MetaDataViewModel or a supertype such as ViewModel itself.
        if (modelClass.isAssignableFrom(MetaDataViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MetaDataViewModel(activity) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
