/*
 * Builds a Compose settings screen that shows either the Ethereum or the Polkadot wallet,
 * depending on the tab held in an activity-scoped navigation view model. Each composition first
 * reads the selected tab to pick the wallet view model, its title and the ether flag. The chosen
 * view model's wallet state then drives walletSettingsScreen. Password edits go back to that view
 * model, and copy requests put the chosen field on the clipboard and show a snackbar at the
 * bottom.
 */
package com.telmetor.brainstem.screens.share_wallet_settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme
import com.telmetor.brainstem.screens.share_wallet.EtherWalletViewModel
import com.telmetor.brainstem.screens.share_wallet.EtherWalletViewModelFactory
import com.telmetor.brainstem.screens.share_wallet.PolkaWalletViewModel
import com.telmetor.brainstem.screens.share_wallet.PolkaWalletViewModelFactory
import com.telmetor.brainstem.screens.share_wallet.WalletNavigationViewModel
import com.telmetor.brainstem.screens.share_wallet.WalletViewModel
import com.telmetor.brainstem.screens.share_wallet.composable.WalletTab
import kotlinx.coroutines.launch

class WalletSettingsFragment : Fragment() {
    /**
     * Scoped to the activity, so other fragments of the same activity share this instance; the
     * factory runs only when no instance exists yet.
     */
    private val etherWalletViewModel: EtherWalletViewModel by activityViewModels { EtherWalletViewModelFactory() }
    private val polkadotWalletViewModel: PolkaWalletViewModel by activityViewModels { PolkaWalletViewModelFactory() }
    private val walletNavigationViewModel: WalletNavigationViewModel by activityViewModels()
    private var walletTitle: String = ""
    /**
     * Overwritten from the selected tab on every composition, so a value assigned from outside
     * does not survive the next recomposition.
     */
    var isEtherWallet: Boolean = true
    /**
     * Lazy, so requireContext is first called from a copy callback, after the fragment is
     * attached.
     */
    private val clipboardManager by lazy {
        requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            // Remembered so the same host survives recomposition; the copy callback and
            // CustomSnackbarHost must share this one instance.
            val snackbarHostState = remember { SnackbarHostState() }
            val scope = rememberCoroutineScope()
            // Runs again on each recomposition of this content, updating isEtherWallet and
            // walletTitle before they are passed to the screen below.
            val walletViewModel: WalletViewModel =
                when (walletNavigationViewModel.selectedTab) {
                    WalletTab.ETHEREUM -> {
                        isEtherWallet = true
                        walletTitle = "Eth Wallet"
                        etherWalletViewModel
                    }

                    WalletTab.POLKADOT -> {
                        isEtherWallet = false
                        walletTitle = "Polkadot Wallet"
                        polkadotWalletViewModel
                    }
                }

            BrainstemTheme {
                Box(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Collected inside the theme, so each state change recomposes the screen with
                    // fresh field values that the copy callback also reads.
                    val walletState by walletViewModel.walletState.collectAsState()
                    walletSettingsScreen(
                        walletName = walletTitle,
                        walletState = walletState,
                        onPasswordValueChange = { newPassword -> walletViewModel.updatePassword(newPassword) },
                        onCopyValue = { copiedItem ->
                            val etherWalletPrefix = if (isEtherWallet) "0x" else ""
                            val (item, toastMessage) = when (copiedItem) {
                            WalletFieldType.MNEMONIC_PHRASE ->
                                walletState.mnemonicPhrase to "Mnemonic phrase copied"

                            // The plus operator binds tighter than to, so the prefix joins the
                            // value, not the pair: Ethereum address "ab12" is copied as "0xab12",
                            // while a Polkadot address is copied unchanged.
                            WalletFieldType.ADDRESS ->
                                etherWalletPrefix + walletState.address to "Address copied"

                            WalletFieldType.PUBLIC_KEY ->
                                etherWalletPrefix + walletState.publicKey to "Public Key copied"

                            // The mnemonic phrase and private key never get the prefix, whichever
                            // wallet is shown.
                            WalletFieldType.PRIVATE_KEY ->
                                walletState.privateKey to "Private key copied"
                        }
                            val clip = ClipData.newPlainText("Wallet Data", item)
                            clipboardManager.setPrimaryClip(clip)
                            scope.launch { snackbarHostState.showSnackbar(toastMessage) }
                        },
                        isEtherWallet = isEtherWallet,
                        null
                    )
                    // Placed after the screen in the same Box, so it draws on top of it at the
                    // bottom centre.
                    CustomSnackbarHost(
                        hostState = snackbarHostState,
                        modifier = Modifier.align(
                            Alignment.BottomCenter
                        )
                    )
                }
            }
        }
        return composeView
    }

}
