package com.telmetor.brainstem.common.crypto

/**
 * Told by WalletRepository.storeWallet when a stored wallet changes.
 */
interface WalletRepositoryObserver {
    fun onWalletStateChange(walletProps: WalletProps, immediate: Boolean)
    fun resetObserver()
}
