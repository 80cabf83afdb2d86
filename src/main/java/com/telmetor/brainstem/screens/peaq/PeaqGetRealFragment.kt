/*
 * Shows the registration screen in Compose, with a loading overlay driven by the view model's
 * loading flag. The view model is built from the application's repository and the cached wallet's
 * registered device id. Once the view exists, if the repository's state holds a user wallet, its
 * address is compared with the locally saved wallet. On a mismatch, a copy of the saved wallet is
 * stored that takes the user wallet's address, seed and public key, plus a private key regenerated
 * from that seed.
 */
package com.telmetor.brainstem.screens.peaq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.common.crypto.polkaWalletStore
import com.telmetor.brainstem.screens.common.composable.LoadingOverlay
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme
import com.telmetor.brainstem.screens.peaq.tools.PeaqRepository
import com.telmetor.brainstem.screens.peaq.tools.PeaqViewModel
import com.telmetor.brainstem.screens.peaq.tools.PeaqViewModelFactory
import dev.sublab.encrypting.keys.KeyPair
import dev.sublab.sr25519.sr25519

class PeaqGetRealFragment : Fragment() {
    private val peaqRepo: PeaqRepository by lazy { BrainstemApplication.getInstance().peaqRepo }

    /**
     * Read lazily, so the cached wallet is only consulted when the view model factory first runs.
     */
    private val deviceName by lazy { WalletRepository.getCachedWallet().registeredDeviceId }
    /**
     * The factory runs only when the view model is first created; it then survives configuration
     * changes.
     */
    private val peaqViewModel by viewModels<PeaqViewModel> { PeaqViewModelFactory(peaqRepo, deviceName) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            BrainstemTheme {
                // Collecting as state makes the content recompose whenever the loading flag
                // changes.
                val isLoading = peaqViewModel.isLoading.collectAsState()
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    PeaqRegistrationScreen(
                        modifier = Modifier.fillMaxSize(),
                        peaqViewModel = peaqViewModel,
                    )
                    // Declared after the screen in the same Box, so it draws on top of it.
                    LoadingOverlay(isLoading.value)
                }
            }
        }
    }

    /**
     * Needed for the experimental toHexString used on the private key bytes.
     */
    @OptIn(ExperimentalStdlibApi::class)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = BrainstemApplication.getInstance()
        val userWallet = context.peaqRepo.currentState.userWallet

        if (userWallet != null) {
            // Load the stored wallet once and keep it cached in the repository
            var currentSavedWallet = WalletRepository.lastWallet
            // The store is read only when nothing is cached yet.
            if (currentSavedWallet == null) {
                currentSavedWallet = WalletRepository.readWallet(polkaWalletStore)
                WalletRepository.lastWallet = currentSavedWallet
            }

            // Matching addresses leave the saved wallet unchanged.
            if (currentSavedWallet.address != userWallet.address) {
                val newWallet = currentSavedWallet.copy(
                    address = userWallet.address,
                    mnemonicPhrase = userWallet.seed,
                    publicKey = userWallet.publicKey,
                    privateKey = KeyPair.Factory.sr25519()
                        .generate(userWallet.seed)
                        .privateKey
                        .toHexString()
                )
                WalletRepository.saveLastWallet(wallet = newWallet, withRegistration = false)
            }
        }
    }
}
