package com.telmetor.brainstem.screens.rest

import androidx.compose.ui.graphics.Color
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.MetricDescr
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScaleParams

// ----------------------------------------------------
// Metric descriptors
// ----------------------------------------------------

val metricDescriptors = listOf(
    MetricDescr(
        key = "Heart Rate",
        color = Color(0xFF00FFFF), // Cyan
        displayName = "Heart Rate (bpm)",
        scaleParams = ScaleParams(
            min = 30f,
            max = 120f,
            step = 10f
        )
    ),
    MetricDescr(
        key = "SDNN",
        color = Color(0xFF5EA0B8),
        displayName = "SDNN (ms)",
        scaleParams = ScaleParams(
            min = 0f,
            max = 100f,
            step = 10f
        )
    ),
    MetricDescr(
        key = "RMSSD",
        color = Color(0xFFF8F8F8), // Light Gray
        displayName = "RMSSD (ms)",
        scaleParams = ScaleParams(
            min = 0f,
            max = 100f,
            step = 10f
        )
    ),
    MetricDescr(
        key = "CVV",
        color = Color(0xFFFF8000), // Orange
        displayName = "Cardiovascular Variability (%)",
        scaleParams = ScaleParams(
            min = 0f,
            max = 100f,
            step = 10f
        )
    ),
    MetricDescr(
        key = "FTP",
        color = Color(0xFFFE0000), // Red
        displayName = "Total Power",
        scaleParams = ScaleParams(
            min = 0f,
            max = 10f,
            step = 1f
        )
    )
)
