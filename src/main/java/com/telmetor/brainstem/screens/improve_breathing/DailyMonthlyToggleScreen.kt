/*
 * Draws a Daily/Monthly switch for the history chart and binds it to the shared chart state. The
 * outer composable reads HistChartViewModel's state, enables the row only when that state has data
 * points, and passes each switch change to the view model, which updates the repository. The new
 * state then flows back through uiState and recomposes the switch.
 */
package com.telmetor.brainstem.screens.improve_breathing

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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Stateless row in which checked means Monthly, because the switch sits between the Daily label on
 * its left and Monthly on its right; the caller owns the value.
 */
@Composable
fun DailyBaselineToggleRow(
    enabled: Boolean,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // When disabled, the whole row, labels included, is drawn at half opacity, not just the
    // switch.
    Row(
        modifier = modifier
            .alpha(if (enabled) 1.0f else 0.5f)
            .fillMaxWidth()
            .padding(vertical = 0.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = "Daily", color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp, )
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                enabled = enabled,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = MaterialTheme.colorScheme.primary,
                    uncheckedThumbColor = Color.White,
                    uncheckedTrackColor = MaterialTheme.colorScheme.primary,
                    uncheckedBorderColor = MaterialTheme.colorScheme.primary,
                ),
            )
            Text(text = "Monthly", color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp, )
        }
    }
}

@Composable
fun DailyMonthlyToggleScreen(
    viewModel: HistChartViewModel
) {
    val state by viewModel.uiState.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Disabled while there are no data points, so the mode cannot be changed on an empty
        // chart.
        DailyBaselineToggleRow(
            enabled = state.hasDataPoints(),
            checked = state.isMonthlySelected,
            onCheckedChange = viewModel::onDailyMonthlyToggleChange,
        )
    }
}
