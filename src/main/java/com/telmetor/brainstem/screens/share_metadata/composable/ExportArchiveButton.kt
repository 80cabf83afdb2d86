/*
 * Provides a full-width Material 3 button labelled "Export Archive" in the theme's primaryColor,
 * forwarding clicks to the caller's onClick. Its label is a shared top-level composable lambda
 * given to the button as content.
 */
package com.telmetor.brainstem.screens.share_metadata.composable

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmetor.brainstem.screens.common.themes.primaryColor

/**
 * Runs in the button's RowScope; the 12 dp vertical padding adds to the button's height around the
 * bold 16 sp text.
 */
val exportArchiveButtonLambda: @Composable (RowScope.() -> Unit) = {
    Text(
        "Export Archive",
        style = TextStyle(
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp,
        ),
        modifier = Modifier.padding(vertical = 12.dp),
    )
}

@Composable
fun ExportArchiveButton(onClick: () -> Unit) {
    // Since fillMaxWidth comes before padding, the button spans the parent's width less 16 dp on
    // each side, with 8 dp outside above and below.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        colors = ButtonDefaults.buttonColors(containerColor = primaryColor),
        content = exportArchiveButtonLambda
    )
}
