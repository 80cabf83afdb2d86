/*
 * Defines the single metric the breath rate chart offers: the optimal breathing rate in cycles per
 * minute.
 */
package com.telmetor.brainstem.screens.improve_resonance

import androidx.compose.ui.graphics.Color
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.MetricDescr
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScaleParams

/**
 * The scale spans 4 to 7 in steps of 1, and the repository uses this label as the default selected
 * label.
 */
val optimalRateMetric = MetricDescr(
    label = "Optimal Breathing Rate (Max RSA)",
    color = Color(0xFF5EA0B8),
    title = "breaths cycles per minute (cpm)",
    scaleParams = ScaleParams(
        minVal = 4f,
        maxVal = 7f,
        step = 1f
    )
)
