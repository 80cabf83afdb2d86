/*
 * Holds the display values for one zone: its texts, percentage and color.
 */
package com.telmetor.brainstem.screens.realtime

import androidx.compose.ui.graphics.Color

data class ZoneData(
    val name: String,
    val range: String,
    val duration: String,
    val percentage: Int,
    val color: Color
)
