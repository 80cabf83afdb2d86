/*
 * Wallet view model registered as the repository's secondary observer, beside the primary one, and
 * loading props from the repository's lastWallet, reading polkaWalletStore only when that is null.
 */
package com.telmetor.brainstem.screens.share_wallet

import com.telmetor.brainstem.common.crypto.WalletProps
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.common.crypto.WalletRepositoryObserver
import com.telmetor.brainstem.common.crypto.polkaWalletStore
import java.lang.ref.WeakReference

class PolkaWalletViewModel : WalletViewModel() {

    init {
        setObserver(this)
    }

    override fun getWalletProps() = with(WalletRepository) {
        // A null read leaves lastWallet null, so the store is read again on the next call.
        lastWallet ?: readWallet(polkaWalletStore).also { lastWallet = it }
    }

    override fun saveWalletProps(walletProps: WalletProps) = WalletRepository.saveLastWallet(walletProps, false)

    override fun setObserver(observer: WalletRepositoryObserver?) = WalletRepository.run { secondaryObserver = WeakReference(observer) }
}
