/*
 * Defines two opaque Compose colors; primaryColor also feeds the dark scheme's primary and
 * outline.
 */
package com.telmetor.brainstem.screens.common.themes

import androidx.compose.ui.graphics.Color

val primaryColor = Color(0xFF5EA0B8)

val secondaryColor = Color(0xFF04B4DC)
