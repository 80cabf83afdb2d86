/*
 * Defines the default metric list for the CVV and heart-rate chart: a percentage metric and a
 * beats-per-minute metric, each with its own label, colour, title and scale.
 */
@file:JvmName("CvvHrStateKt")

package com.telmetor.brainstem.screens.sleep.sleep_metrics

import androidx.compose.ui.graphics.Color

import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.MetricDescr
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScaleParams

/**
 * Order matters here because CvvHrState takes index 0 as the initially selected label, so "CVV %"
 * is the metric shown first.
 */
val cvvHrDefaultMetrics = listOf(
    MetricDescr(
        label = "CVV %",
        color = Color(0xFFFF7F00),
        title = "Cardiovascular Variability (%)",
        scaleParams = ScaleParams(0f, 100f, 10f)
    ),
    MetricDescr(
        label = "Av.HR",
        color = Color(0xFFFE0000),
        title = "Average Heart Rate (bpm)",
        scaleParams = ScaleParams(40f, 120f, 10f)
    )
)
