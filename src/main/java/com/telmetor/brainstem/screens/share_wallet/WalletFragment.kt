/*
 * Shows the wallet screen in Compose and wires its callbacks to view models scoped to the
 * activity, so other fragments of that activity share them. Resuming the fragment and selecting
 * the Ethereum tab both go through one throttled Ethereum refresh. Its timestamp lives in the
 * companion object, so every instance shares it. Settings requests record the chosen tab before
 * navigating.
 */
package com.telmetor.brainstem.screens.share_wallet

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.telmetor.brainstem.R
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme
import com.telmetor.brainstem.screens.share_wallet.composable.WalletTab
import com.telmetor.brainstem.screens.share_wallet.composable.WalletScreen as walletScreen

class WalletFragment : Fragment() {

    private val logTag = "WalletFragment"

    private val etherWalletViewModel: EtherWalletViewModel by activityViewModels {
        EtherWalletViewModelFactory()
    }
    private val polkadotWalletViewModel: PolkaWalletViewModel by activityViewModels {
        PolkaWalletViewModelFactory()
    }

    companion object {

        /**
         * Epoch milliseconds of the last Ethereum refresh; while it is zero, the first throttle
         * check passes.
         */
        var lastRefreshTime: Long = 0
    }

    private val walletNavigationViewModel: WalletNavigationViewModel by activityViewModels()


    @Composable
    fun WalletScreen() {
        walletScreen(
            etherWalletViewModel = etherWalletViewModel,
            polkaWalletViewModel = polkadotWalletViewModel,
            onTabSelected = { selectedTab, index ->
                Log.d(logTag, "Selected tab: $selectedTab")
                when (selectedTab) {
                    // Only the Ethereum tab refreshes on selection; other tabs are just logged.
                    WalletTab.ETHEREUM -> {
                        refreshEthereumWallet()
                    }

                    else -> {

                    }
                }
            },
            onClaimClick = { selectedTab ->
                if (selectedTab == WalletTab.ETHEREUM)
                    etherWalletViewModel.claimRewards()
            }
        ) { selectedTab ->
            when (selectedTab) {
                // The tab is stored in the activity-scoped navigation view model first, because
                // both tabs open the same walletSettingsFragment destination.
                WalletTab.ETHEREUM -> {
                    walletNavigationViewModel.selectedTab = WalletTab.ETHEREUM
                    findNavController().navigate(R.id.walletSettingsFragment)
                }

                WalletTab.POLKADOT -> {
                    walletNavigationViewModel.selectedTab = WalletTab.POLKADOT
                    findNavController().navigate(R.id.walletSettingsFragment)
                }
                else -> {

                }

            }
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Seeds the shared throttle from the view model's lastUpdated, so a refresh under ten
        // seconds earlier suppresses the one onResume triggers.
        WalletFragment.lastRefreshTime = etherWalletViewModel.lastUpdated
        return ComposeView(requireContext()).apply {
            setContent {
                BrainstemTheme {
                    WalletScreen()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshEthereumWallet()
    }

    // Refreshes at most once every 10 seconds
    private fun refreshEthereumWallet() {
        // Integer division truncates: 9,999 ms gives 9 and skips, and 10,000 ms gives 10 and
        // refreshes.
        val secondsSinceRefresh = (System.currentTimeMillis() - lastRefreshTime) / 1000
        if (secondsSinceRefresh < 10) {
            Log.d(
                logTag,
                "refreshEthereumWallet: skipping refresh, last refresh was $secondsSinceRefresh seconds ago"
            )
            return
        }
        etherWalletViewModel.refresh()
        // The timestamp is set only when a refresh actually ran.
        lastRefreshTime = System.currentTimeMillis()
    }

}
