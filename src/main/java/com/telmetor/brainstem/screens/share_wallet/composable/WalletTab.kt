package com.telmetor.brainstem.screens.share_wallet.composable

/**
 * Tabs in display order; the tab row uses the ordinal as the tab's position.
 */
enum class WalletTab {
    ETHEREUM,
    POLKADOT
}
