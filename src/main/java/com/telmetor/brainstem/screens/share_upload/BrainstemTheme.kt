/*
 * Holds fixed brand colors and the shared typography as companion-object values, read through
 * BrainstemTheme without creating any instance.
 */
package com.telmetor.brainstem.screens.share_upload

import androidx.compose.material3.Typography
import androidx.compose.ui.graphics.Color

abstract class BrainstemTheme {
    abstract class colorScheme {
        companion object {
            val brandPrimary = Color(0xFF5EA0B8)
            val brandSecondary = Color(0xFF03DAC6)
            val background = Color(0xFF121212)
            val surface = Color(0xFF121212)
            /**
             * Color.Unspecified means no color is set, so Compose components fall back to their
             * own default.
             */
            val noColor = Color.Unspecified
            val brandAccent = Color(0xFF5EA0B8)
        }
    }

    companion object {
        val typography: Typography = com.telmetor.brainstem.screens.common.themes.typography
    }
}
