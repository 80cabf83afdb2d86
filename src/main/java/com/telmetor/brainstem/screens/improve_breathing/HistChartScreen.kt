/*
 * Renders the scrollable history line chart from the shared chart state, recomposing whenever
 * HistChartViewModel emits a new state.
 */
package com.telmetor.brainstem.screens.improve_breathing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScrollableLineChart

@Composable
fun HistChartScreen(
    viewModel: HistChartViewModel
) {
    val state by viewModel.uiState.collectAsState()

    ScrollableLineChart(
        config = null,
        uiState = state,
        modifier = Modifier
            .alpha(if (state.hasDataPoints()) 1.0f else 0.5f)
            .fillMaxWidth()
            .padding(top = 8.dp),
    )
}
