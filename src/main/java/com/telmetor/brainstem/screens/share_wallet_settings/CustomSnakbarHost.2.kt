package com.telmetor.brainstem.screens.share_wallet_settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shows each snackbar as bare bodySmall text with no action or dismiss button, padded 16dp inside
 * the caller's modifier.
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
