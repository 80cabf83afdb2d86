/*
 * Draws the CvvHr section as a row of metric toggle buttons above a scrollable line chart. Both
 * parts read the shared CvvHrRepository state. Tapping a button writes its label into that state,
 * which recomposes both the row and the chart. When the state has no data points, both parts are
 * drawn at half opacity.
 */
package com.telmetor.brainstem.screens.sleep.sleep_metrics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScrollableLineChart
import com.telmetor.brainstem.screens.rest.MetricToggleButton
import kotlinx.coroutines.flow.update

@Composable
fun CvvHrChart() {
    val state = CvvHrRepository.state.collectAsState().value
    // With no data points the chart is still drawn, only dimmed to 0.5 alpha.
    val alpha = if (state.hasDataPoints()) 1f else 0.5f
    ScrollableLineChart(
        null,
        state,
        Modifier.alpha(alpha).fillMaxSize(fraction=1f).padding(top=8.dp),
    )
}

@Composable
fun CvvHrMetricToggleGroup() {
    val state = CvvHrRepository.state.collectAsState().value
    val alpha = if (state.hasDataPoints()) 1f else 0.5f
    val verticalAlignment = Alignment.CenterVertically

    Row(modifier = Modifier.alpha(alpha).fillMaxSize(fraction=1f).padding(vertical=4.dp),
        horizontalArrangement = Arrangement.Center, verticalAlignment=verticalAlignment) {
        // Each available metric gets one button. The button whose label equals selectedMetricLabel
        // gets true as its fourth argument, and every button gets hasDataPoints as its third.
        state.availableMetrics.forEach { dashPoint ->
            MetricToggleButton(
                dashPoint.label,
                dashPoint.color,
                state.hasDataPoints(),
                state.selectedMetricLabel == dashPoint.label,
                {
                    // update retries its lambda if another writer changes the state in the
                    // meantime, so the copy and its monthly refresh may run more than once per
                    // tap.
                    CvvHrRepository.mutableState.update {
                        it.copy(
                            selectedMetricLabel = dashPoint.label
                        ).apply {
                            // Refreshes the monthly data in place before the new state is published
                            updateMonthlyDataIfNeeded(2)
                        }
                    }
                }
            )
        }
    }
}

@Composable
fun CvvHrMetricsScreen() {
    // The toggle group is placed first so the buttons sit above the chart.
    Column(modifier = Modifier.padding(vertical = 0.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        CvvHrMetricToggleGroup()
        CvvHrChart()
    }
}
