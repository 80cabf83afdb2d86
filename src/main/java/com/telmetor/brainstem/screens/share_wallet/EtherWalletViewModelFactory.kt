/*
 * Builds EtherWalletViewModel for ViewModelProvider; any requested class the view model can be
 * assigned to, such as ViewModel itself, gets a new instance, and other classes throw
 * IllegalArgumentException.
 */
package com.telmetor.brainstem.screens.share_wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EtherWalletViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(EtherWalletViewModel::class.java)) {
            return EtherWalletViewModel() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
