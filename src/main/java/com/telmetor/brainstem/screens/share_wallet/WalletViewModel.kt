/*
 * Keeps one wallet's props in a StateFlow and reloads them on repository callbacks. Subclasses
 * supply reading, saving and observer attachment. Changes go through updateWalletState, which
 * transforms the current props and can persist the result.
 */
package com.telmetor.brainstem.screens.share_wallet

import android.util.Log
import androidx.lifecycle.ViewModel
import com.telmetor.brainstem.common.crypto.WalletConnectivity
import com.telmetor.brainstem.common.crypto.WalletProps
import com.telmetor.brainstem.common.crypto.WalletRepositoryObserver
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

abstract class WalletViewModel : ViewModel(), WalletRepositoryObserver {
    val tag = "WalletViewModel"


    var lastUpdated: Long = 0

    /**
     * Holds a Lazy, not the instance; reading .value fetches WalletConnectivity.instance on first
     * use.
     */
    val walletConnectivity = lazy { WalletConnectivity.instance }

    abstract fun setObserver(observer: WalletRepositoryObserver?)


    override fun resetObserver() {
        setObserver(null)
    }

    abstract fun getWalletProps(): WalletProps

    abstract fun saveWalletProps(walletProps: WalletProps)


    /**
     * The passed props and flag are only logged; state is reloaded from getWalletProps() and not
     * saved.
     */
    override fun onWalletStateChange(walletProps: WalletProps, immediate: Boolean) {
        Log.d(tag, "onWalletStateChange: $immediate, $walletProps")
        updateWalletState({ getWalletProps() })
    }


    protected val mutableWalletState by lazy { MutableStateFlow(getWalletProps()) }

    val walletState: StateFlow<WalletProps> = mutableWalletState.asStateFlow()


    /**
     * MutableStateFlow.update may rerun the transform when updates race, so saveWalletProps can
     * run more than once.
     */
    fun updateWalletState(function: (WalletProps) -> WalletProps, save: Boolean = false) {
        mutableWalletState.update {
            val props = function(it)
            if (save) {
                saveWalletProps(props)
            }
            props
        }
    }

    fun updatePassword(password: String) {
        updateWalletState({ walletProps ->
            walletProps.copy(password = password)
        }, true)
    }
}
