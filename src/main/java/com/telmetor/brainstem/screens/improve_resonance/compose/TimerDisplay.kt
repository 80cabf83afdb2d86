package com.telmetor.brainstem.screens.improve_resonance.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telmetor.brainstem.screens.improve_resonance.BreathTestViewModel
import com.telmetor.brainstem.screens.improve_resonance.ResonanceUiState

/**
 * Timer display component showing breath rate and exercise progress.
 *
 * Displays:
 * - Breath rate (cpm)
 * - Elapsed/Total time (sec)
 * - Current exercise phase
 */
@Composable
fun TimerDisplay(
    state: ResonanceUiState,
    modifier: Modifier = Modifier,
) {
    // All text is hard-coded white, so it stays readable only on this black background.
    Column(
        modifier = modifier.background(Color.Black).padding(4.dp),
    ) {
        // Breath rate
        Column(modifier = Modifier.padding(start = 0.dp)) {
            Row {
                LabelText("Breath Rate (cpm):")
                // ValueText takes a String, so the state fields arrive already formatted and
                // nothing here adds units or rounding.
                ValueText(state.activeBreathRate)
            }

            // Time progress
            Row {
                LabelText("Elapsed/Total (s):")
                ValueText(state.elapsedTimeSec)
            }

            // Exercise phase
            Row {
                LabelText("Exercise Phase:")
                ValueText(state.exercisePhaseText)
            }
        }
    }
}

/**
 * Timer display Screen content.
 *
 * Collects state from ViewModel and delegates to the stateless [TimerDisplay].
 *
 * @param viewModel source of the UI state
 */
@Composable
fun TimerDisplayScreen(
    viewModel: BreathTestViewModel
) {
    // collectAsState without an initial value takes the flow's current value, then recomposes
    // TimerDisplay on every new emission while this screen is shown.
    val state: ResonanceUiState by viewModel.uiState.collectAsState()
    TimerDisplay(state = state)
}

/**
 * Label text composable for consistent labeling across timer display.
 */
@Composable
fun LabelText(text: String, modifier: Modifier = Modifier) {
    // The fixed 200.dp width lines up every value in one column whatever the label length. Labels
    // longer than that wrap instead of pushing their value right.
    Text(
        text = text,
        modifier = modifier.width(200.dp),
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Value text composable for consistent value display.
 */
@Composable
fun ValueText(text: String) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium
    )
}
