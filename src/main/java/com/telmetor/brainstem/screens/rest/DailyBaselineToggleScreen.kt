/*
 * Draws a control row for the rest-metrics screen with two switches: one picks a daily or monthly
 * view and the other shows or hides a baseline along with its start and end dates.
 * DailyBaselineToggleScreen reads the view model's uiState and passes its values into
 * DailyBaselineToggleRow, which sends each switch change back through view-model callbacks. Both
 * switches show only what uiState holds, so a flip appears only after the view model publishes a
 * new state. DatesColumns animates the date labels in and out beside the baseline switch.
 */
package com.telmetor.brainstem.screens.rest

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Prints a four-digit year, then a two-digit month and day, joined by hyphens; Locale.US keeps the
 * digits and separators the same whatever the device locale is.
 */
val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

@Composable
fun DailyBaselineToggleRow(
    enabled: Boolean,
    dailyChecked: Boolean,
    onDailyToggleChange: (Boolean) -> Unit,
    baselineChecked: Boolean,
    onBaselineToggleChange: (Boolean) -> Unit,
    startDate: Date = Date(),
    endDate: Date = Date(),
    modifier: Modifier = Modifier
) {
    // Dims the whole row to half opacity when it is disabled, which adds to the greyed look that
    // each Switch gets from its own enabled flag.
    val alpha = if (enabled) 1f else 0.5f

    Row(
        modifier = modifier
            .alpha(alpha)
            .fillMaxWidth()
            .padding(0.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Left toggle
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
            // The label placement gives the switch its meaning: unchecked puts the thumb under
            // "Daily" and checked puts it under "Monthly", so true means monthly.
            Text("Daily", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface)

            // Both positions look alike: the switch picks between two views, not on/off
            Switch(
                checked = dailyChecked,
                onCheckedChange = {
                    onDailyToggleChange(it)
                },
                enabled = enabled,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = MaterialTheme.colorScheme.primary,
                    uncheckedThumbColor = Color.White,
                    uncheckedTrackColor = MaterialTheme.colorScheme.primary,
                    uncheckedBorderColor = MaterialTheme.colorScheme.primary
                )
            )
            Text("Monthly", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface)
        }

        // Right toggle
        Row (
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This comes before the switch so the dates sit to its left. When hidden it takes up
            // no width, and the outer SpaceBetween keeps this group at the right edge, so the
            // dates grow leftward as they appear.
            DatesColumns(
                visible = baselineChecked,
                startDate = startDate,
                endDate = endDate
            )

            // Unlike the view switch, its off state uses grey colours so that on and off look
            // different.
            Switch(
                checked = baselineChecked,
                onCheckedChange = {
                    onBaselineToggleChange(it)
                },
                enabled = enabled,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = MaterialTheme.colorScheme.primary,
                    uncheckedThumbColor = Color.LightGray,
                    uncheckedTrackColor = Color.Gray
                )
            )
            // Splitting the label over two lines keeps the right group narrow.
            Column (modifier = Modifier
                .padding(start = 4.dp)) {
                Text("Show", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface)
                Text("Baseline", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface)
            }
        }
    }
}

@Composable
fun DailyBaselineToggleScreen(viewModel: RestMetricsViewModel) {
    // Recomposes this screen on every new uiState value, which is how a toggle the view model
    // accepts comes back to the switches.
    val uiState by viewModel.uiState.collectAsState()

    // Layout
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(4.dp),
        verticalArrangement = Arrangement.Top
    ) {
        // The controls stay disabled until uiState has data points. isMonthlySelected feeds
        // dailyChecked, so checked means monthly, which matches the label order in the row.
        DailyBaselineToggleRow(
            enabled = uiState.hasDataPoints(),
            dailyChecked = uiState.isMonthlySelected,
            onDailyToggleChange = viewModel::onDailyToggleChange,
            baselineChecked = uiState.isBaselineShown,
            onBaselineToggleChange = viewModel::onBaselineToggleChange,
            startDate = uiState.startDate,
            endDate = uiState.endDate
        )
    }
}

@Composable
fun DatesColumns(
    visible: Boolean,
    startDate: Date,
    endDate: Date
) {
    // The enter animation fades in while expanding vertically, and the exit fades out while
    // shrinking. The dates are taken out of the layout only when the exit animation ends.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically()
    ) {
        Row (horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
            // Labels in one column and values in the other line up the start and end rows side by
            // side.
            Column (
                modifier = Modifier.padding(end = 2.dp).wrapContentWidth()
            ) {
                Text("Start", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface)
                Text("End", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface)
            }
            Column (
                modifier = Modifier.padding(end = 4.dp),
                verticalArrangement = Arrangement.SpaceEvenly,
                horizontalAlignment = Alignment.End
            ) {
                // If the caller leaves out the dates, both default to Date() from the call, so
                // both lines show the same day.
                Text(dateFormat.format(startDate), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface)
                Text(dateFormat.format(endDate), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface)
            }
        }

    }
}
