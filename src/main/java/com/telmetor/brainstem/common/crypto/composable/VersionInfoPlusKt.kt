/*
 * Shows the version as a tappable label whose taps feed a counter watched by a keyed
 * LaunchedEffect. After seven taps followed by a second without a tap, non-empty clipboard text is
 * copied into state and a confirm dialog opens. Confirming rejects text equal to the cached
 * wallet's mnemonic. It builds a wallet from the text and saves it through WalletRepository only
 * if the address, mnemonic and both keys are non-empty. A save triggers a short vibration, and
 * cancelling or dismissing only closes the dialog.
 */
@file:JvmName("VersionInfoPlusKt")

package com.telmetor.brainstem.common.crypto.composable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmetor.brainstem.common.crypto.WalletProps
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.common.crypto.createFromMnemonic
import com.telmetor.brainstem.common.vibrate
import kotlinx.coroutines.delay

@Composable
fun VersionInfoPlus(
    version: String
) {
    // Carries the clipboard text from the effect to the dialog, which shows it and uses it as the
    // mnemonic on confirm.
    val pastedText = remember { mutableStateOf("") }
    // Keys the effect below, so every change to it restarts that coroutine.
    val counter = remember { mutableStateOf(0) }
    // Opens the dialog; confirm, cancel and dismiss all clear it.
    val hasPastedText = remember { mutableStateOf(false) }
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current

    // Seven taps within a second take the clipboard text as a wallet mnemonic
    LaunchedEffect(counter.value) {
        // Skips the zero state, including the relaunch caused by the reset below.
        if (counter.value > 0) {
            // A further tap changes the key and cancels this delay, so the check runs only after a
            // full idle second.
            delay(1000L)
            // Exact match: eight quick taps leave 8, skip the clipboard and just reset.
            if (counter.value == 7) {
                // A null clip becomes empty, so no dialog opens.
                val clippedText = clipboardManager.getText()?.text ?: ""
                if (clippedText.isNotEmpty()) {
                    pastedText.value = clippedText
                    hasPastedText.value = true
                }
            }
            // Resets after every idle second, so an incomplete run of taps starts over from zero.
            counter.value = 0
        }
    }

    Column(
        modifier = Modifier.padding(0.dp)
    ) {
        Text(
            version,
            style = MaterialTheme.typography.bodyMedium.copy(color = Color.Gray, fontSize = 12.sp),
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth(1.0f)
                .padding(0.dp)
                .clickable {
                    counter.value++
                }
        )
    }

    if (hasPastedText.value) {
        AlertDialog(
            onDismissRequest = {
                hasPastedText.value = false
            },
            confirmButton = {
                Button(
                    onClick = {
                        /***
                         * The clipped wallet and the present wallet cannot be the same.
                         *
                         * Both of them have to have a valid structure too.
                         */
                        hasPastedText.value = false
                        val pastedMnemonic = pastedText.value
                        // Make sure clipped wallet is not the same as current one
                        val isNothingChanged = pastedMnemonic == WalletRepository.getCachedWallet().mnemonicPhrase
                        val isDevWallet = if (!isNothingChanged) {
                            // Reached only when the text differs from the cached wallet's
                            // mnemonic.
                            val requestedWallet = WalletProps.createFromMnemonic(pastedMnemonic)
                            val hasValidStructure =
                                !requestedWallet.address.isNullOrEmpty() &&
                                        !requestedWallet.mnemonicPhrase.isNullOrEmpty() &&
                                        !requestedWallet.publicKey.isNullOrEmpty() &&
                                        !requestedWallet.privateKey.isNullOrEmpty()

                            if (hasValidStructure) {
                                WalletRepository.saveCurrentWallet(requestedWallet,true)
                                true
                            } else {
                                false
                            }
                        } else {
                            false
                        }
                        if (isDevWallet) {
                            // The vibration is this composable's only sign of a save; rejected or
                            // unchanged text just closes the dialog.
                            vibrate(context, 100L)
                        }
                    }
                ) {
                    Text("Insert")
                }
            },
            dismissButton = {
                Button(
                    onClick = {
                        hasPastedText.value = false
                    }
                ) {
                    Text("Cancel")
                }
            },
            text = {
                Text("Apply this '${pastedText.value}'?")
            }
        )
    }
}
