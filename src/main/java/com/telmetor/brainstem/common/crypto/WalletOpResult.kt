/*
 * Bundles a WState with its WalletProps; data class supplies value equality and copy.
 */
package com.telmetor.brainstem.common.crypto

data class WalletOpResult(
    val state: WState,
    val walletProps: WalletProps
)
