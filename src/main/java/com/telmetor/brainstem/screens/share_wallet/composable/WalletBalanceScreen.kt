/*
 * Lays out a wallet screen from its parameters: a header row with the formatted current amount and
 * two controls that both fire onSettingsClick, the address on one line below, then a reward
 * section fed by the three reward fields of walletState with the claim callback passed through.
 * The composable keeps no state of its own beyond a remembered interaction source. While
 * walletState.isLoading is true, a translucent layer and a spinner are stacked over the content
 * inside the same Box.
 */
package com.telmetor.brainstem.screens.share_wallet.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telmetor.brainstem.common.crypto.WalletProps
import com.telmetor.brainstem.common.formatOneDecimal

@Composable
fun WalletBalanceScreen(
    walletState: WalletProps,
    walletAddress: String,
    onClaimClick: () -> Unit,
    onSettingsClick: () -> Unit,
    modifier: Modifier,
    useHexPrefix: Boolean = true
) {
    // With the default true, an address "abc" shows as "0xabc"; passing false shows walletAddress
    // exactly as given.
    val addressPrefix = if (useHexPrefix) "0x" else ""

    // The caller's modifier is applied only to this Box, while the inner Column and overlay start
    // from a fresh Modifier. Box stacks its children in order, so later children are drawn over
    // the Column.
    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Weight 1f gives the amount all the width left after the settings text and icon
                // are measured, which pushes those two to the row's end.
                AmountInBeat(
                    amount = formatOneDecimal(3, walletState.currentAmount),
                    modifier = Modifier
                        .weight(1f)
                )
                // This label and the icon button both call onSettingsClick, so either one opens
                // the settings.
                Text(
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .clickable(onClick = onSettingsClick),
                    text = "Wallet Settings",
                    style = MaterialTheme.typography.bodyMedium.copy(color = Color.White)
                )
                IconButton(onClick = onSettingsClick) {
                    Icon(
                        imageVector = Icons.Outlined.Settings,
                        contentDescription = "Settings",
                    )
                }
            }
            // One line with ellipsis keeps a long address from wrapping, and its end is cut off
            // when it does not fit.
            Text(
                modifier = Modifier,
                text = "$addressPrefix$walletAddress",
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = Color.White,
                    fontSize = 12.sp
                )
            )

            Spacer(modifier = Modifier.height(32.dp))

            // The reward figures go straight from walletState, and this screen does no arithmetic
            // on them.
            RewardSection(
                totalRewards = walletState.totalRewards,
                alreadyClaimed = walletState.claimedRewards,
                readyToClaimAmount = walletState.claimableRewards,
                Modifier,
                onClaimClick = onClaimClick
            )
        }

        // Dim the screen and swallow clicks while loading
        if (walletState.isLoading) {
            // This layer is drawn after the Column, so it covers it. The clickable with no
            // indication and an empty handler consumes taps without a ripple, so the buttons
            // underneath do not react.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
                    .blur(20.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {}
            )
        }

        // A separate check after the overlay makes the spinner the last child, so it is drawn
        // above the dimmed layer. The offset lifts it 96dp above the Box's center.
        if (walletState.isLoading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(48.dp)
                    .offset(y = (-96).dp)
            )
        }
    }
}
