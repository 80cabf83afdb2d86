/*
 * Builds the app's Material 3 color scheme from darkColorScheme and wraps content in MaterialTheme
 * with it and the shared typography.
 */
package com.telmetor.brainstem.screens.common.themes

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Dark scheme; everything not listed keeps the library's dark defaults
val colorScheme = darkColorScheme(
    primary = primaryColor,
    onPrimary = Color.White,
    secondary = Color(0xFF03DAC6),
    onSecondary = Color.Black,
    background = Color(0xFF121212),
    onBackground = Color.White,
    surface = Color(0xFF121212),
    onSurface = Color.White,
    outline = primaryColor
)

@Composable
fun BrainstemTheme(
    content: @Composable () -> Unit
) {
    // The scheme is fixed to the dark one; nothing here checks the system light or dark setting.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content
    )
}
