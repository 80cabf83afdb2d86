package com.telmetor.brainstem.screens.improve_breathing

import androidx.compose.ui.graphics.Color
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.MetricDescr
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScaleParams

/**
 * Heart rate spans 30–120 in nine steps of 10, RSA spans 0–10 in ten steps, and Ln(LF) spans 5–10
 * in five steps. RSA uses the same colour value as primaryColor.
 */
val defaultMetrics = listOf(
    MetricDescr(
        label = "Heart Rate",
        color = Color(0xFF00FFFF),
        legendLabel = "Heart Rate (bpm)",
        scaleParams = ScaleParams(
            min = 30f,
            max = 120f,
            step = 10f
        )
    ),
    MetricDescr(
        label = "RSA",
        color = Color(0xFF5EA0B8),
        legendLabel = "RSA (bpm)",
        scaleParams = ScaleParams(
            min = 0f,
            max = 10f,
            step = 1f
        )
    ),
    MetricDescr(
        label = "Ln(LF)",
        color = Color(0xFFF8F8F8),
        legendLabel = "Ln(LF)",
        scaleParams = ScaleParams(
            min = 5f,
            max = 10f,
            step = 1f
        )
    )
)
