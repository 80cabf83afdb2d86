@file:JvmName("PostureChangeUiStateKt")

package com.telmetor.brainstem.screens.posturechange

import androidx.compose.ui.graphics.Color

import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.MetricDescr
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScaleParams

/**
 * Defines a local, read-only metric to represent a neutral "Not in Use" state.
 * This is displayed when no real metric is selected or available.
 */
val notInUseMetric = MetricDescr(
    label = "Not in Use",
    color = Color(0xFF5EA0B8), // A fixed color for the "Not in Use" state.
    title = "Posture Score (bpm)",
    scaleParams = ScaleParams(0f, 40f, 10f) // Default scale for the axis labels.
)
