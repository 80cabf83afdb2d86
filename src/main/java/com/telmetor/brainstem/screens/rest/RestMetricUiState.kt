package com.telmetor.brainstem.screens.rest

import androidx.compose.ui.graphics.Color
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.MetricDescr
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScaleParams

// ----------------------------------------------------
// Metric descriptors
// ----------------------------------------------------

val metricDescriptors = listOf(
    MetricDescr(
        label = "Heart Rate",
        color = Color(0xFF00FFFF), // Cyan
        title = "Heart Rate (bpm)",
        scaleParams = ScaleParams(
            minVal = 30f,
            maxVal = 120f,
            step = 10f
        )
    ),
    MetricDescr(
        label = "SDNN",
        color = Color(0xFF5EA0B8),
        title = "SDNN (ms)",
        scaleParams = ScaleParams(
            minVal = 0f,
            maxVal = 100f,
            step = 10f
        )
    ),
    MetricDescr(
        label = "RMSSD",
        color = Color(0xFFF8F8F8), // Light Gray
        title = "RMSSD (ms)",
        scaleParams = ScaleParams(
            minVal = 0f,
            maxVal = 100f,
            step = 10f
        )
    ),
    MetricDescr(
        label = "CVV",
        color = Color(0xFFFF8000), // Orange
        title = "Cardiovascular Variability (%)",
        scaleParams = ScaleParams(
            minVal = 0f,
            maxVal = 100f,
            step = 10f
        )
    ),
    MetricDescr(
        label = "FTP",
        color = Color(0xFFFE0000), // Red
        title = "Total Power",
        scaleParams = ScaleParams(
            minVal = 0f,
            maxVal = 10f,
            step = 1f
        )
    )
)
