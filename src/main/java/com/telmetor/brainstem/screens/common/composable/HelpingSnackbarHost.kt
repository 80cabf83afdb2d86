/*
 * Shows each snackbar of hostState as a padded, tappable bar that displays only its message, with
 * no action button.
 */
package com.telmetor.brainstem.screens.common.composable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A snackbar host whose snackbars are calls to action: tapping one closes it and runs
 * onCallToAction.
 */
@Composable
fun HelpingSnackbarHost(
    hostState: SnackbarHostState,
    modifier: Modifier = Modifier,
    onCallToAction: () -> Unit
) {
    SnackbarHost(hostState = hostState, modifier = modifier.padding(16.dp)) { data ->
        Snackbar(
            modifier = Modifier.clickable {
                // performAction completes the pending showSnackbar call with ActionPerformed and
                // dismisses the bar before the callback runs.
                data.performAction()
                onCallToAction()
            }
        ) {
            Text(text = data.visuals.message)
        }
    }
}
