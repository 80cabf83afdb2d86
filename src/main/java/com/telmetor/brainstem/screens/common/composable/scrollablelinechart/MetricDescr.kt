/*
 * Holds one chart metric's label, color, title and value scale as a single immutable value.
 */
package com.telmetor.brainstem.screens.common.composable.scrollablelinechart

import androidx.compose.ui.graphics.Color

data class MetricDescr(
    val label: String,
    val color: Color,
    val title: String,
    val scaleParams: ScaleParams
)
