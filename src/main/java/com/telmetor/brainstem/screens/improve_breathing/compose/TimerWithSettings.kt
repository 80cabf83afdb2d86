/*
 * Renders a black timer panel that shows the warm-up, elapsed and remaining times, plus the start
 * time and a status message, all taken from a TimerUiState. The panel does not track time itself;
 * it only displays the strings it is given. Its one piece of local state is the settings flag,
 * which the Settings button sets and the dialog's onDismiss callback clears.
 * TimerWithSettingsScreen collects the view model's timer state and passes each new value down, so
 * every emission redraws the panel.
 */
package com.telmetor.brainstem.screens.improve_breathing.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.telmetor.brainstem.screens.improve_breathing.ExerciseViewModel
import com.telmetor.brainstem.screens.improve_breathing.TimerUiState

@Composable
private fun LabelText(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier.width(100.dp),
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal
    )
}
@Composable
fun TimeValueText(text: String) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
fun TimerWithSettings(
    state: TimerUiState,
    modifier: Modifier = Modifier,
) {
    // Because this uses remember and not rememberSaveable, the dialog flag is kept across
    // recompositions but is lost when the activity is recreated.
    var showSettings by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .background(color = Color.Black, shape = RectangleShape)
            .padding(4.dp)
    ) {
        // Title row with settings button
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Time (mm:ss)",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // The weighted spacer fills the leftover width, which pushes the Settings button to
            // the right edge of the title row.
            Spacer(modifier = Modifier.weight(1f))

            // The button is disabled once state.started is true, so settings can only be opened
            // before a run begins.
            Button(
                onClick = { showSettings = true },
                modifier = Modifier
                    .height(28.dp)
                    .padding(end = 8.dp),
                enabled = !state.started,
                contentPadding = PaddingValues(
                    horizontal = 8.dp,
                    vertical = 4.dp
                ),
                content = { Text("Settings") }
            )
        }

        // Time rows (each label on its own line)
        Column(
            modifier = Modifier.padding(start = 16.dp)
        ) {
            Row {
                LabelText("warm-up")
                TimeValueText(state.warmUpTime)
            }
            Row {
                LabelText("elapsed")
                TimeValueText(state.elapsedTime)
            }
            Row {
                LabelText("remaining")
                TimeValueText(state.remainingTime)
            }
        }

        // Date and message row
        Row(
            modifier = Modifier.padding(top = 8.dp)
        ) {
            // This label and the value text next to it each have weight 1f, so the row is split
            // into two equal halves.
            Text(
                text = "Date",
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // The start time and the message are joined with one space, so an empty message leaves
            // a trailing space.
            Text(
                text = "${state.startTime} ${state.message}",
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    // Back presses and outside taps are turned off, so the settings screen's onDismiss callback is
    // the way this dialog is closed.
    if (showSettings) {
        Dialog(
            onDismissRequest = { showSettings = false },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
            BreathExerciseSettingsScreen(
                onDismiss = { showSettings = false }
            )
        }
    }
}

// Collects the view model's timer state and shows it
@Composable
fun TimerWithSettingsScreen(viewModel: ExerciseViewModel) {
    // Calling collectAsState with no initial value means timerState is a StateFlow. Each new value
    // it emits recomposes this screen.
    val timerState by viewModel.timerState.collectAsState()
    TimerWithSettings(state = timerState)
}
