/*
 * Lays out a full-screen surface with a close button at the right of the top row, a progress bar
 * while the page loads, and a ManagedWebView filling the rest. The web view's loading callback
 * switches the bar, and load errors are only logged.
 */
package com.telmetor.brainstem.screens.common.composable

import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * A full-size page showing url in a ManagedWebView, with a close button and a loading bar.
 */
@Composable
fun WebViewDialogContent(url: String, onClose: () -> Unit) {
    // Starts true so the bar shows before the first callback arrives. remember keeps the value
    // across recompositions.
    val loading = remember { mutableStateOf(true) }
    Surface(modifier = Modifier.fillMaxSize()) {
        Column {
            Box(modifier = Modifier.fillMaxWidth()) {
                IconButton(onClick = onClose, modifier = Modifier.align(Alignment.CenterEnd)) {
                    Icon(Icons.Filled.Close, contentDescription = "Close")
                }
            }
            // Because loading.value is read here, the column recomposes when the web view reports
            // a change.
            if (loading.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            ManagedWebView(
                url = url,
                modifier = Modifier.fillMaxSize(),
                onLoadingStateChanged = { loading.value = it },
                onError = { code, description -> Log.w("WebViewDialogContent", "$url: $code $description") }
            )
        }
    }
}
