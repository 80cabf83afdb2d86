/*
 * Holds the last chosen wallet tab, starting as Ethereum, for screens that share this view model.
 */
package com.telmetor.brainstem.screens.share_wallet

import androidx.lifecycle.ViewModel
import com.telmetor.brainstem.screens.share_wallet.composable.WalletTab

class WalletNavigationViewModel : ViewModel() {
    var selectedTab: WalletTab = WalletTab.ETHEREUM
}
