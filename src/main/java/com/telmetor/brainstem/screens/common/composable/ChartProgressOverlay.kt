/*
 * Draws a small white square holding a brand-coloured progress spinner, centred over whatever
 * space the caller gives it, and adds a View helper that shows or hides a view.
 */
package com.telmetor.brainstem.screens.common.composable

import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.telmetor.brainstem.screens.share_upload.BrainstemTheme

// The modifier parameter is not applied; the overlay always fills the available space.
@Composable
fun ChartProgressOverlay(visible: Boolean, modifier: Modifier = Modifier) {
    // When not visible the composable emits nothing, so no overlay is drawn.
    if (!visible) return
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Surface(
            modifier = Modifier.size(36.dp),
            color = Color.White,
            content = { CircularProgressIndicator(color = BrainstemTheme.colorScheme.brandPrimary) }
        )
    }
}

fun View.setViewVisible(visible: Boolean) {
    // Hidden views use GONE rather than INVISIBLE, so they also give up their layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}
