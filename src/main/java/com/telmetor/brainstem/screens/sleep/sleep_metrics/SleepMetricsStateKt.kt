package com.telmetor.brainstem.screens.sleep.sleep_metrics

import androidx.compose.ui.graphics.Color

import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.MetricDescr
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScaleParams

// Define the default list of metrics reusing common ScaleParams and MetricDescr from ScrollableLineChart
val defaultMetrics = listOf(
    MetricDescr("Total Sleep", Color(0xFF00FFFF), "Total Sleep (hours)", ScaleParams(5f, 12f, 1f)),
    MetricDescr("Deep Sleep",  Color(0xFF5EA0B8), "Deep Sleep (hours)",  ScaleParams(0f, 5f,  .5f)),
    MetricDescr("REM Sleep",   Color(0xFF85C9FA), "REM Sleep (hours)",   ScaleParams(0f, 5f,  .5f)),
    MetricDescr("Deep %",      Color.White, "Deep Sleep (%)",      ScaleParams(0f, 50f, 5f)),
    MetricDescr("REM %",       Color.Gray, "REM Sleep (%)",       ScaleParams(0f, 50f, 5f))
)
