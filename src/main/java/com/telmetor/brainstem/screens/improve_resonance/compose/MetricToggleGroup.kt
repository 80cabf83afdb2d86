/*
 * Renders one toggle button per available metric from the view model's collected UI state. A tap
 * writes the new selection straight into BreathRateChartRepository's shared mutable state, not
 * through the view model.
 */
package com.telmetor.brainstem.screens.improve_resonance.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

import com.telmetor.brainstem.screens.improve_resonance.BreathRateChartRepository
import com.telmetor.brainstem.screens.improve_resonance.BreathRateChartViewModel
import com.telmetor.brainstem.screens.rest.MetricToggleButton

import kotlinx.coroutines.flow.update

@Composable
fun MetricToggleGroup(
    viewModel: BreathRateChartViewModel
) {

    val uiState by viewModel.uiState.collectAsState()
    // Half opacity when there are no data points; the same hasDataPoints flag is also passed to
    // each button.
    val toggleGroupModifier = Modifier
        .alpha(alpha = if (uiState.hasDataPoints()) 1.0f else 0.5f)
        .fillMaxSize(1f)
        .background(color = Color.White, shape = RectangleShape)
        .padding(horizontal = 0.dp, vertical = 0.dp)

    Row(
        modifier = toggleGroupModifier,
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A button counts as selected by label match, so two metrics sharing a label would both
        // show selected. MutableStateFlow.update retries its lambda when another writer changes
        // the state first, so updateMonthlyDataIfNeeded(1) can run on a copy that is then
        // discarded.
        uiState.availableMetrics.forEach { m ->
            MetricToggleButton(m.label, m.color, uiState.hasDataPoints(), m.label == uiState.selectedMetricLabel) {
                // Select the tapped metric and refresh the monthly data of the new state
                BreathRateChartRepository.mutableUiState.update { current ->
                    current.copy(selectedMetricLabel = m.label).also { it.updateMonthlyDataIfNeeded(1) }
                }
            }
        }
    }
}
