/*
 * Shows one wallet's fields in a scrolling column: label and value rows, each with a copy button,
 * then a password field. The screen only displays values and reports events. Copying is left to
 * onCopyValue, which receives the field type rather than the text. Password edits go back through
 * onPasswordValueChange, so the field shows whatever walletState.password holds.
 */
package com.telmetor.brainstem.screens.share_wallet_settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmetor.brainstem.common.crypto.WalletProps

/**
 * The wallet's values, each with a copy button that hands its field type to onCopyValue, and the
 * password field. The mnemonic and the private key are shown masked.
 */
@Composable
fun walletSettingsScreen(
    walletName: String,
    walletState: WalletProps,
    onPasswordValueChange: (String) -> Unit,
    onCopyValue: (WalletFieldType) -> Unit,
    isEtherWallet: Boolean,
    modifier: Modifier?
) {
    // Only the address and public key get the prefix; e.g. an Ethereum address "ab12" shows as
    // "0xab12", while other wallets show it unchanged.
    val prefix = if (isEtherWallet) "0x" else ""
    // A null modifier falls back to the empty Modifier; the caller's modifier comes first, before
    // the size, scroll and padding are added.
    Column(
        modifier = (modifier ?: Modifier)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(walletName, style = MaterialTheme.typography.titleLarge.copy(color = Color.White))
        // This row never reads walletState: its shown text is a fixed string of dots, and its copy
        // button still reports MNEMONIC_PHRASE.
        walletFieldRow("Mnemonic Phrase", "••••••••••••", WalletFieldType.MNEMONIC_PHRASE, onCopyValue)
        walletFieldRow("Address", prefix + walletState.address, WalletFieldType.ADDRESS, onCopyValue)
        walletFieldRow("Public Key", prefix + walletState.publicKey, WalletFieldType.PUBLIC_KEY, onCopyValue)
        walletFieldRow("Private Key", "••••••••••••", WalletFieldType.PRIVATE_KEY, onCopyValue)
        // PasswordVisualTransformation masks only the display; onPasswordValueChange receives the
        // typed text unmasked.
        OutlinedTextField(
            value = walletState.password,
            onValueChange = onPasswordValueChange,
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun walletFieldRow(
    label: String,
    shownValue: String,
    fieldType: WalletFieldType,
    onCopyValue: (WalletFieldType) -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives the text column the width left after the icon button, so a long value is
        // cut with an ellipsis on one line instead of pushing the button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.labelLarge.copy(color = Color.White))
            Text(
                shownValue,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium.copy(color = Color.White, fontSize = 12.sp)
            )
        }
        IconButton(onClick = { onCopyValue(fieldType) }) {
            // The label goes into the description, e.g. "Copy Address", so screen readers can tell
            // the buttons apart.
            Icon(Icons.Outlined.ContentCopy, contentDescription = "Copy $label", tint = Color.White)
        }
    }
}
