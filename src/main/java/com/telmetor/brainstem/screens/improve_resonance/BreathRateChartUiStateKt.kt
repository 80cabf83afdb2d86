package com.telmetor.brainstem.screens.improve_resonance

import androidx.compose.ui.graphics.Color
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.MetricDescr
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScaleParams

/**
 * Chart scale runs from 4 to 7 with a tick every 1, giving labels 4, 5, 6, 7.
 */
val optimalRateMetric = MetricDescr(
    label = "Optimal Breathing Rate (Max RSA)",
    hexColor = Color(0xFF5EA0B8),
    units = "breaths cycles per minute (cpm)",
    scaleParams = ScaleParams(
        from = 4f,
        to = 7f,
        step = 1f
    )
)
