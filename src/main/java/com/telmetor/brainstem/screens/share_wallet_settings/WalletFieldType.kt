package com.telmetor.brainstem.screens.share_wallet_settings

/**
 * The wallet values the settings screen can copy.
 */
enum class WalletFieldType {
    MNEMONIC_PHRASE,
    ADDRESS,
    PUBLIC_KEY,
    PRIVATE_KEY
}
