/*
 * Lists three chart metric descriptions, each with a label, line color, axis title and fixed value
 * range with step.
 */
package com.telmetor.brainstem.screens.improve_breathing

import androidx.compose.ui.graphics.Color
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.MetricDescr
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScaleParams

/**
 * Each range divides evenly by its step: 90/10, 10/1 and 5/1. The RSA color repeats primaryColor's
 * value as a separate literal, so changing primaryColor does not change it.
 */
val defaultMetrics = listOf(
    MetricDescr(
        label = "Heart Rate",
        color = Color(0xFF00FFFF),
        title = "Heart Rate (bpm)",
        scaleParams = ScaleParams(
            minVal = 30f,
            maxVal = 120f,
            step = 10f
        )
    ),
    MetricDescr(
        label = "RSA",
        color = Color(0xFF5EA0B8),
        title = "RSA (bpm)",
        scaleParams = ScaleParams(
            minVal = 0f,
            maxVal = 10f,
            step = 1f
        )
    ),
    MetricDescr(
        label = "Ln(LF)",
        color = Color(0xFFF8F8F8),
        title = "Ln(LF)",
        scaleParams = ScaleParams(
            minVal = 5f,
            maxVal = 10f,
            step = 1f
        )
    )
)
