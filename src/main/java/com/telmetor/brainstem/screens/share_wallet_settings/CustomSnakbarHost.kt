/*
 * Supplies two ways to show snackbars. The top-level value is a composable lambda that takes one
 * SnackbarData and draws an inverse-colored snackbar with a check icon, the message and an
 * optional dismiss button. The function of the same name wraps SnackbarHost around a
 * SnackbarHostState and renders each shown message as small plain text. Kotlin tells the two apart
 * by call shape: a single SnackbarData argument invokes the lambda, while a host state and
 * modifier call the function.
 */
package com.telmetor.brainstem.screens.share_wallet_settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Its type matches the content slot of SnackbarHost, so it can be handed to one as the renderer
 * for each message.
 */
val CustomSnackbarHost: @Composable ((SnackbarData) -> Unit) =
    { snackbarData: SnackbarData ->
        Snackbar(
            containerColor = MaterialTheme.colorScheme.inverseSurface,
            contentColor = MaterialTheme.colorScheme.inverseOnSurface,
            shape = RoundedCornerShape(8.dp),
            action = snackbarData.visuals.actionLabel?.let { label ->
                @Composable {
                    // This button is built only when actionLabel is non-null; with no label the
                    // action slot gets null and no button shows. Tapping it dismisses this
                    // snackbar.
                    TextButton(
                        onClick = { snackbarData.dismiss() }
                    ) {
                        Text(text = label, color = MaterialTheme.colorScheme.inversePrimary)
                    }
                }
            }
        ) {
            // Full width with centered arrangement keeps the icon and message grouped in the
            // middle of the snackbar.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center) {
                // Checkmark icon
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.inverseOnSurface,
                    modifier = Modifier.size(18.dp)
                )

                Spacer(Modifier.width(8.dp))

                Text(
                    text = snackbarData.visuals.message,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
}

/**
 * Shows whatever hostState currently holds, but its slot renders only the message text in
 * bodySmall, so neither the action label nor the check icon of the lambda above appears here. The
 * caller's modifier gets 16dp of padding added after it.
 */
@Composable
fun CustomSnackbarHost(
    hostState: SnackbarHostState,
    modifier: Modifier
) {
    SnackbarHost(
        hostState = hostState,
        modifier = modifier.padding(16.dp)
    ) {
        Text(text = it.visuals.message, style = MaterialTheme.typography.bodySmall)
    }

}
