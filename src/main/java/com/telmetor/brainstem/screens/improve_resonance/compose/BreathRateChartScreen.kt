/*
 * Shows the breath-rate chart by collecting the view model's UI state as Compose state and handing
 * it to ScrollableLineChart, so the chart recomposes on each new emission.
 */
package com.telmetor.brainstem.screens.improve_resonance.compose

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScrollableLineChart
import com.telmetor.brainstem.screens.improve_resonance.BreathRateChartViewModel

@Composable
fun BreathRateChartScreen(viewModel: BreathRateChartViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    ScrollableLineChart(
        null,
        uiState = uiState,
        modifier = Modifier
            .alpha(alpha = if (uiState.hasDataPoints()) 1.0f else 0.5f)
            .fillMaxSize(1f)
            .padding(top = 8.dp),
    )
}
