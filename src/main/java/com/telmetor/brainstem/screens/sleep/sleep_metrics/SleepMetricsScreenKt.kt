/*
 * Builds the sleep metrics screen in Compose: a row of metric buttons above a line chart, plus a
 * Daily/Monthly switch shared with the CvvHr state. Each composable reads a repository's state
 * flow through collectAsState and recomposes when it emits. Clicks write back through
 * mutableState.update, which copies the state, then calls updateMonthlyDataIfNeeded on the new
 * copy. Controls dim to half opacity while the state reports no data points.
 */
package com.telmetor.brainstem.screens.sleep.sleep_metrics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.ScrollableLineChart
import com.telmetor.brainstem.screens.rest.MetricToggleButton
import kotlinx.coroutines.flow.update

@Composable
fun DailyBaselineToggleRow(
    enabled: Boolean,
    monthlySelected: Boolean,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // The alpha only dims the row; input is blocked by the Switch's own enabled flag.
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier = modifier
            .alpha(if (enabled) 1f else 0.5f)
            .fillMaxWidth()
            .padding(0.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp) // tighter spacing here!
        ) {
            Text("Daily", color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp)
            // Checked means Monthly. Both states use a white thumb and a primary track, so only
            // the thumb's position shows which side is chosen.
            Switch(
                checked = monthlySelected,
                onCheckedChange = onToggle,
                enabled = enabled,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = MaterialTheme.colorScheme.primary,
                    uncheckedThumbColor = Color.White,
                    uncheckedTrackColor = MaterialTheme.colorScheme.primary,
                    uncheckedBorderColor = MaterialTheme.colorScheme.primary
                )
            )
            Text("Monthly", color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp)
        }
    }
}



@Composable
fun DailyMonthlyToggleScreen(
    enabled: Boolean,
    monthlySelected: Boolean,
    onToggle: (Boolean) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(4.dp)
    ) {
        DailyBaselineToggleRow(
            enabled = enabled,
            monthlySelected = monthlySelected,
            onToggle = onToggle
        )
    }
}


@Composable
fun MetricToggleGroup() {
    // Recomposes this group on every new state emission, keeping the highlight in step with
    // selectedMetricLabel.
    val state by SleepMetricsRepository.state.collectAsState()
    val metricDescriptors = state.availableMetrics

    Row(
        horizontalArrangement = Arrangement.SpaceEvenly,
        modifier = Modifier
            .alpha(if (state.hasDataPoints()) 1f else 0.5f)
            .fillMaxWidth()
            .background(Color.Black, shape = RectangleShape)
            .padding(horizontal =  0.dp, vertical = 0.dp)

    ) {
        // One button per descriptor, matched by label, so descriptors that share a label would all
        // highlight together.
        metricDescriptors.forEach { descriptor ->

            MetricToggleButton(
                text = descriptor.label,
                color = descriptor.color,
                enabled = state.hasDataPoints(),
                highlighted = descriptor.label == state.selectedMetricLabel,
                onClick = {
                    SleepMetricsRepository.mutableState.update { currentState ->
                        currentState.copy(
                            selectedMetricLabel = descriptor.label
                        ).also {
                            // Runs inside update's lambda on the fresh copy.
                            // MutableStateFlow.update may re-run the lambda if another write lands
                            // first, so this call can happen more than once per click.
                            it.updateMonthlyDataIfNeeded(5)
                        }
                    }
                }
            )
        }
    }
}


@Composable
fun SharedDailyMonthlyToggle() {
    val sleepState by SleepMetricsRepository.state.collectAsState()
    val cvvhrState by CvvHrRepository.state.collectAsState()

    // The switch is enabled if either source has data. For example, sleep with no points and CvvHr
    // with points still gives an active switch.
    val eitherEnabled = sleepState.hasDataPoints() || cvvhrState.hasDataPoints()
    // If sleep is monthly and CvvHr is daily, the switch shows Monthly, and the next toggle writes
    // one value to both.
    val eitherMonthly = sleepState.isMonthlySelected || cvvhrState.isMonthlySelected

    // The two updates are separate, sleep first and then CvvHr, so a collector can briefly see
    // them disagree.
    DailyMonthlyToggleScreen(
        enabled = eitherEnabled,
        monthlySelected = eitherMonthly,
        onToggle = { isMonthly ->
            SleepMetricsRepository.mutableState.update {
                it.copy(
                    isMonthlySelected = isMonthly
                ). also {
                    it.updateMonthlyDataIfNeeded(5)
                }
            }

            CvvHrRepository.mutableState.update {
                it.copy(
                    isMonthlySelected = isMonthly
                ). also {
                    // CvvHr passes 2 where the sleep state passes 5.
                    it.updateMonthlyDataIfNeeded(2)
                }
            }

        }
    )
}


@Composable
fun SleepMetricsChart() {
    val state by SleepMetricsRepository.state.collectAsState()

    // The chart is still drawn when there is no data, only faded through alpha.
    ScrollableLineChart(
        config = null,
        uiState = state,
        modifier = Modifier
            .alpha(if (state.hasDataPoints()) 1f else 0.5f)
            .fillMaxWidth()
            .padding(top = 8.dp)
    )
}

@Composable
fun SleepMetricsScreen() {

    Column(
        modifier = Modifier.padding(vertical = 0.dp)

    ) {

        // The Column stacks the buttons above the chart, and both read the same
        // SleepMetricsRepository state.
        MetricToggleGroup()
        SleepMetricsChart()
    }

}
