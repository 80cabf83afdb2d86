/*
 * Bundles the colours, sizes, spacings and grid toggles for the scrollable line chart into one
 * immutable value, with defaults so callers pass only what they change.
 */
package com.telmetor.brainstem.screens.common.composable.scrollablelinechart

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * chartLRPadding defaults to half of the pointSpacing given in the same call. For example,
 * pointSpacing = 80f with no padding yields 40f, while all defaults yield 32.5f.
 */
data class ChartConfig(
    val backgroundColor: Color = Color.Black,
    val scaleColor: Color = Color.White,
    val gridLineColor: Color = Color.Gray,
    val scaleTitleSize: Dp = 15.dp,
    val pointRadius: Float = 10f,
    val lineWidth: Float = 2f,
    val textSize: Float = 30f,
    val pointSpacingMin: Float = 65f,
    val pointSpacing: Float = 65f,
    val verticalScaleWidth: Dp = 20.dp,
    val showHorizontalGridLines: Boolean = false,
    val showVerticalGridLines: Boolean = true,
    val timeScaleHeight: Float = 80f,
    val scaleTextPadding: Float = 4f,
    val chartLRPadding: Float = pointSpacing/2
)
