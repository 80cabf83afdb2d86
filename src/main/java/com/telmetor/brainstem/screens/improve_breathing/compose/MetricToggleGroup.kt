/*
 * Shows one toggle button per available chart metric and marks the selected one by label. The row
 * reads state from the view model's uiState, but a tap writes the new selection into
 * HistChartRepository's shared mutable state. When the state has no data points, the whole row is
 * dimmed and every button is disabled.
 */
package com.telmetor.brainstem.screens.improve_breathing.compose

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

import com.telmetor.brainstem.screens.improve_breathing.HistChartRepository
import com.telmetor.brainstem.screens.improve_breathing.HistChartViewModel
import com.telmetor.brainstem.screens.rest.MetricToggleButton

import kotlinx.coroutines.flow.update

@Composable
fun MetricToggleGroup(viewModel: HistChartViewModel) {
    // Collecting the flow as state makes the row recompose on each new emission.
    val uiState by viewModel.uiState.collectAsState()
    // An empty list renders an empty row.
    val availableMetrics = uiState.availableMetrics

    // Half alpha matches the disabled buttons below, so the whole row looks inactive without data.
    Row(
        modifier = Modifier
            .alpha(if (uiState.hasDataPoints()) 1f else 0.5f)
            .fillMaxSize()
            .background(
                color = Color.White,
                shape = RectangleShape
            )
            .padding(horizontal = 0.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Selection is compared by label, so metrics sharing a label highlight together.
        availableMetrics.forEach { metric ->
            MetricToggleButton(
                text = metric.label,
                color = metric.color,
                enabled = uiState.hasDataPoints(),
                highlighted = metric.label == uiState.selectedMetricLabel
            ) {
                // Select this metric in the shared chart state and refresh its monthly data
                HistChartRepository.mutableUiState.update { state ->
                    state.copy(selectedMetricLabel = metric.label).also {
                        // The call runs on the new copy before update stores it; update may retry
                        // the lambda under concurrent writes, repeating this call.
                        it.updateMonthlyDataIfNeeded(3)
                    }
                }
            }
        }
    }
}
