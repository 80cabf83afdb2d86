package com.telmetor.brainstem.screens.posturechange

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScrollableLineChart

/**
 * Composable screen that displays the posture change data as a scrollable line chart.
 * It observes the state from the [ChartViewModel] and renders the chart using the reusable
 * `ScrollableLineChart` composable.
 *
 * @param viewModel The view model providing the chart data and state.
 */
@Composable
fun ChartScreen(viewModel: ChartViewModel) {
    // Collect the latest UI state from the view model.
    val state = viewModel.state.collectAsState()

    // Render the chart, using the generic scrollable line chart composable.
    ScrollableLineChart(
        config = null,
        uiState = state.value,
        modifier = Modifier
            .alpha(alpha = if (state.value.hasDataPoints()) 1.0f else 0.5f) // Dim the chart if no data is available.
            .fillMaxSize()
            .padding(top = 8.dp)
    )
}
