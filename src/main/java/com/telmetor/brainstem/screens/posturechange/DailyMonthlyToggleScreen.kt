/*
 * Shows the daily/monthly switch for the posture chart and sends its changes to the view model.
 * DailyMonthlyToggleScreen collects the shared chart state, enables the switch only when data
 * points exist, and shows isMonthlySelected as the switch position. A toggle calls
 * onDailyMonthlyToggleChange, which updates ChartRepository, and the new state then flows back and
 * recomposes the switch. DailyBaselineToggleRow keeps no state of its own and only draws its
 * arguments.
 */
package com.telmetor.brainstem.screens.posturechange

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun DailyMonthlyToggleScreen(viewModel: ChartViewModel) {
    val state = viewModel.state.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(4.dp)
    ) {
        // The checked value comes only from state, so a click moves the switch once the repository
        // emits the new value; with no data points the switch is disabled.
        DailyBaselineToggleRow(
            enabled = state.value.hasDataPoints(),
            checked = state.value.isMonthlySelected,
            onCheckedChange = viewModel::onDailyMonthlyToggleChange
        )
    }
}

@Composable
fun DailyBaselineToggleRow(
        enabled: Boolean,
        checked: Boolean,
        onCheckedChange: (Boolean) -> Unit,
        modifier: Modifier = Modifier
) {
    val baselineLabelFontSize = 12.sp

    // When disabled, the whole row, labels included, drops to half opacity, like the dimmed chart
    // in ChartScreen.
    Row(
        modifier =
            modifier
                .alpha(if (enabled) 1f else 0.5f)
                .fillMaxWidth()
                .padding(0.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                text = "Daily",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = baselineLabelFontSize
            )
            // Checked and unchecked tracks share the primary color, so the thumb position and the
            // side labels are what tell the two modes apart.
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                enabled = enabled,
                colors =
                    SwitchDefaults.colors(
                        checkedThumbColor = Color.Unspecified,
                        checkedTrackColor = MaterialTheme.colorScheme.primary,
                        uncheckedThumbColor = Color.Unspecified,
                        uncheckedTrackColor = MaterialTheme.colorScheme.primary,
                        uncheckedBorderColor = MaterialTheme.colorScheme.primary
                    )
            )
            Text(
                text = "Monthly",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = baselineLabelFontSize
            )
        }
    }
}
