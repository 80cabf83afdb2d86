/*
 * Shows an editor for a breathing exercise: breaths per minute, session length in minutes, and
 * four phase lengths in seconds (inhalation, pause after it, exhalation, pause after it). The six
 * values start from the repository's current settings and live as local Compose state. Each slider
 * callback rebalances the other phases so that the four phases still add up to one breath cycle
 * (60 / breaths per minute). Submit is enabled only when that sum matches and something has
 * changed. It then publishes the new settings to the repository's state, stores them as JSON in
 * shared preferences, and dismisses the screen.
 */
package com.telmetor.brainstem.screens.improve_breathing.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telmetor.brainstem.common.FloatUtils.isNotNearlyEqual
import com.telmetor.brainstem.screens.improve_breathing.BreathSettings
import com.telmetor.brainstem.screens.improve_breathing.BreathSettingsRepository
import java.text.DecimalFormat
import java.util.Locale
import kotlin.math.abs

/**
 * The "0.0#" pattern always shows one decimal and adds a second only when it is non-zero, so 10f
 * becomes "10.0" and 60/7 becomes "8.57". The lazy delegate builds the formatter once, on first
 * use.
 */
private val formatter by lazy { DecimalFormat("0.0#") }

@Composable
fun BreathExerciseSettingsScreen(
    onDismiss: () -> Unit,
) {
    // Collecting the flow keeps this composable subscribed to it. The value is read only when the
    // state below is first created.
    val breathGlobalState = BreathSettingsRepository.settingsFlow.collectAsState()
    // Snapshot taken once, at first composition. It is the baseline for `changed` and for Reset,
    // so later emissions from the flow do not move it.
    val settings = remember { breathGlobalState.value }

    // UI state
    var inhalation by remember { mutableFloatStateOf(breathGlobalState.value.inhalation) }
    // Like inhalation, each value is seeded only on first composition. After that the sliders
    // alone drive it, until Reset or Submit.
    var postInhalationPause by remember { mutableFloatStateOf(breathGlobalState.value.postInhalationPause) }
    var exhalation by remember { mutableFloatStateOf(breathGlobalState.value.exhalation) }
    var postExhalationPause by remember { mutableFloatStateOf(breathGlobalState.value.postExhalationPause) }
    var breathCyclesPerMin by remember { mutableFloatStateOf(breathGlobalState.value.breathCyclesPerMin) }
    // Whole minutes. DurationStepper keeps it between 2 and 60.
    var exerciseDuration by remember { mutableIntStateOf(breathGlobalState.value.duration) } // in minutes

    // Derived/calculated values
    val containerScrollState = rememberScrollState()
    // Floats are compared with isNotNearlyEqual rather than !=, while the integer duration uses
    // plain inequality. Any single difference from the snapshot switches the left button to Reset
    // and lets Submit enable.
    val changed =
        breathCyclesPerMin.isNotNearlyEqual(settings.breathCyclesPerMin) || exerciseDuration != settings.duration || inhalation.isNotNearlyEqual(
            settings.inhalation
        )
                || postInhalationPause.isNotNearlyEqual(settings.postInhalationPause) || exhalation.isNotNearlyEqual(
            settings.exhalation
        ) || postExhalationPause.isNotNearlyEqual(settings.postExhalationPause)

    // Seconds per breath, for example 6 cpm gives 10 s and 8 cpm gives 7.5 s.
    val cycleSec = remember(breathCyclesPerMin) {
        60f / breathCyclesPerMin
    }
    val remainingTimeForExhalation = remember(postInhalationPause, cycleSec) {
        cycleSec - postInhalationPause
    }
    // Cycle minus both pauses, which is the time that inhalation and exhalation share. With a 10 s
    // cycle and pauses of 1 s and 2 s, this is 7 s.
    val remainingTimeForPostExhalation =
        remember(remainingTimeForExhalation, postExhalationPause) {
            remainingTimeForExhalation - postExhalationPause
        }
    // Leaves at least 1 s for the opposite breathing phase: 7 s shared gives a maximum of 6 s.
    val maxInhalation = remember(remainingTimeForPostExhalation) {
        remainingTimeForPostExhalation - 1f
    }

    // Inhalation plus the pause after it: the time the post-inhalation pause slider may
    // redistribute.
    val inhalationTemp = remember(postInhalationPause, inhalation) {
        postInhalationPause + inhalation
    }
    val remainingTimeForPostExhalationTemp = remember(exhalation, postExhalationPause) {
        postExhalationPause + exhalation
    }

    // Upper bound for the post-inhalation pause, so that inhalation keeps at least 1 s. With
    // inhalation 5 s and no pause, the pause can reach 4 s.
    val maxExhalationTemp = remember(inhalationTemp) {
        inhalationTemp - 1f
    }

    // Same idea for the post-exhalation pause: exhalation plus its pause, minus 1, keeps
    // exhalation at 1 s or more.
    val maxExhalation = remember(remainingTimeForPostExhalationTemp) {
        remainingTimeForPostExhalationTemp - 1f
    }

    val totalPhases = remember(inhalation, postInhalationPause, exhalation, postExhalationPause) {
        inhalation + postInhalationPause + exhalation + postExhalationPause
    }
    // The 0.05 s tolerance absorbs float rounding from 60/cpm. For example, 7 cpm gives 8.5714 s,
    // split into two halves of 4.2857 s. A false result shows the warning below and disables
    // Submit.
    val isValid = remember(totalPhases, cycleSec) {
        abs(totalPhases - cycleSec) <= 0.05f
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(8.dp)
    ) {
        // Top padding of 80 dp and bottom padding of 100 dp match the heights of the header and
        // button overlays drawn later in this Box. At rest no setting sits under them, but content
        // can still scroll beneath the gradients.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(
                    containerScrollState
                )
                .padding(
                    start = 16.dp,
                    top = 80.dp,
                    end = 16.dp,
                    bottom = 100.dp
                ),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {

            // Breathing Cycle Settings
            Text(
                text = "Length and Duration",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )

            // A new rate makes the old phase lengths meaningless. The callback therefore rebuilds
            // the phases from the new cycle, which restores the sum. At 5 cpm the cycle is 12 s,
            // so pauses become 0 and inhalation and exhalation become 6 s each. The range 4..8
            // with 7 steps gives markers every 0.5 cpm.
            SliderSetting(
                label = "Breath Cycle (cpm)",
                value = breathCyclesPerMin,
                onChange = {
                    breathCyclesPerMin = it
                    // Clear the pauses and split the new cycle between inhalation and exhalation
                    val newCycleSec = 60f / it
                    postInhalationPause = 0f
                    postExhalationPause = 0f
                    inhalation = newCycleSec / 2f
                    exhalation = newCycleSec - inhalation
                },
                range = 4f..8f,
                steps = 7,
                valueText = ("%.1f (" + formatter.format(cycleSec) + "\u2009s)").format(breathCyclesPerMin)
            )

            // Passes the value and stores whatever the stepper reports. The 2..60 limits live in
            // DurationStepper.
            DurationStepper(
                exerciseDuration,
                onChange = {
                    exerciseDuration = it
                }
            )

            // The primary color at full alpha separates the cycle settings from the per-phase
            // settings.
            HorizontalDivider(color = MaterialTheme.colorScheme.primary.copy(alpha = 1f))

            // Phase Settings
            Text(
                text = "Phases",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )

            // Range .5..8 with 14 steps snaps to 0.5 s increments. The clamp then raises anything
            // below 1 s. Exhalation takes the rest of the shared time, so the sum stays on the
            // cycle: with 10 s cycle, pauses 0 and the slider at 3.5, exhalation becomes 6.5.
            SliderSetting(
                label = "Inhalation (s)",
                value = inhalation,
                onChange = {
                    inhalation = it.coerceIn(
                        1f,
                        maxInhalation
                    )
                    exhalation = remainingTimeForPostExhalation - inhalation
                },
                range = .5f..8f,
                steps = 14,
                valueText = formatter.format(inhalation)
            )

            // The pause takes its time from inhalation, and exhalation and the other pause stay
            // put. With a 10 s cycle, inhalation 5, exhalation 5 and the pause set to 2,
            // inhalation becomes 10 − 2 − 5 − 0 = 3. The coerceAtLeast floor keeps inhalation at 1
            // s or more even when the subtraction goes lower. String.format here uses the default
            // locale.
            SliderSetting(
                label = "Post Inhalation Pause (s)",
                value = postInhalationPause,
                onChange = {
                    postInhalationPause = it.coerceIn(
                        0f,
                        maxExhalationTemp
                    )
                    val remaining =
                        (cycleSec - postInhalationPause - exhalation - postExhalationPause).coerceAtLeast(1f)
                    inhalation = remaining
                },
                range = 0f..5f,
                steps = 9,
                valueText = String.format("%.1f", postInhalationPause)
            )

            // Mirrors the inhalation slider with the roles swapped. It shares the same upper
            // bound, because both phases split the same time left after the pauses. Inhalation
            // receives the remainder.
            SliderSetting(
                label = "Exhalation (s)",
                value = exhalation,
                onChange = {
                    exhalation = it.coerceIn(
                        1f,
                        maxInhalation
                    )
                    inhalation = remainingTimeForPostExhalation - exhalation
                },
                range = .5f..8f,
                steps = 14,
                valueText = formatter.format(exhalation)
            )

            // The pause takes its time from exhalation. With a 10 s cycle, inhalation 3, pause 2
            // and exhalation 5, a 1.5 s post-exhalation pause leaves exhalation at 10 − 3 − 2 −
            // 1.5 = 3.5. The floor keeps exhalation at 1 s or more.
            SliderSetting(
                label = "Post Exhalation Pause (s)",
                value = postExhalationPause,
                onChange = {
                    postExhalationPause = it.coerceIn(
                        0f,
                        maxExhalation
                    )
                    val remaining =
                        (cycleSec - inhalation - postInhalationPause - postExhalationPause).coerceAtLeast(1f)
                    exhalation = remaining
                },
                range = 0f..5f,
                steps = 9,
                valueText = String.format("%.1f", postExhalationPause)
            )

            // Shown whenever the four phases and the cycle differ by more than the tolerance, for
            // example after a floor lifts a phase above its remainder.
            if (!isValid) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp)
                ) {
                    Text(
                        text = "⚠\uFE0F Total phases (%s\u2009s) must equal cycle length (%s\u2009s)".format(
                            String.format(Locale.US, "%.1f", totalPhases),
                            String.format(Locale.US, "%.1f", cycleSec)
                        ),
                        modifier = Modifier.padding(12.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }

        // Header
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            MaterialTheme.colorScheme.surface.copy(alpha = 0.95f),
                            MaterialTheme.colorScheme.surface.copy(alpha = 0.7f),
                            Color.Transparent
                        )
                    ),
                )
                .align(Alignment.TopCenter)
        ) {
            // The header Box is declared after the Column, so it draws over the scrolling content
            // at the top.
            Text(
                text = "Breath Exercise Settings",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge
            )
        }

        // Action buttons
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            MaterialTheme.colorScheme.surface.copy(alpha = 0.7f),
                            MaterialTheme.colorScheme.surface.copy(alpha = 0.95f)
                        )
                    ),
                )
                .align(Alignment.BottomCenter)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // One button, two roles. With edits pending it restores all six values from the
                // snapshot, which makes `changed` false again. Otherwise it closes the screen.
                OutlinedButton(
                    onClick = {
                        if (changed) {
                            breathCyclesPerMin = settings.breathCyclesPerMin
                            exerciseDuration = settings.duration
                            inhalation = settings.inhalation
                            postInhalationPause = settings.postInhalationPause
                            exhalation = settings.exhalation
                            postExhalationPause = settings.postExhalationPause
                        } else {
                            onDismiss()
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                ) {
                    Text(
                        if (changed) {
                            "Reset"
                        } else {
                            "Close"
                        }
                    )
                }

                // The button bar is drawn last in the outer Box, so it stays above the content
                // that scrolls under it.
                Button(
                    onClick = {
                        val newSettings = BreathSettings(
                            breathCyclesPerMin,
                            exerciseDuration,
                            inhalation,
                            postInhalationPause,
                            exhalation,
                            postExhalationPause
                        ).also {
                            // Publishing to the repository state first lets anything observing it
                            // see the new values before the screen is dismissed.
                            BreathSettingsRepository.settingsState.value = it
                        }
                        BreathSettingsRepository.gson.toJson(newSettings).let {
                            // The JSON is saved under the key "breath_settings_v1". apply()
                            // commits to memory at once and writes to disk in the background, so
                            // this click handler does not block.
                            BreathSettingsRepository.sharedPreferencesLazy.value.edit().putString(
                                "breath_settings_v1", it
                            ).apply()
                        }
                        onDismiss()
                    },
                    modifier = Modifier
                        .weight(1f),
                    enabled = isValid && changed
                ) {
                    Text("Submit")
                }
            }
        }
    }
}

/**
 * A stateless stepper: the parent owns the value and receives each change through onChange. The
 * field is read-only, so the buttons are the only way to change it, in steps of one minute within
 * 2..60.
 */
@Composable
fun DurationStepper(
    minutes: Int,
    onChange: (Int) -> Unit
) {
    Column {
        Text(
            text = "Exercise Duration (min)",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyLarge
        )
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The enabled flag and the check inside onClick both stop the value going below 2. At
            // 2 the button is disabled and nothing is emitted.
            IconButton(
                onClick = {
                    if (minutes > 2) onChange(minutes - 1)
                },
                enabled = minutes > 2
            ) {
                Icon(Icons.Default.Remove, contentDescription = "Decrease")
            }

            // onValueChange ignores input, and readOnly stops typing, so the displayed text always
            // equals the minutes parameter.
            OutlinedTextField(
                value = minutes.toString(),
                onValueChange = { },
                readOnly = true,
                singleLine = true,
                modifier = Modifier.size(70.dp),
                textStyle = MaterialTheme.typography.titleMedium.copy(
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                ),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = MaterialTheme.colorScheme.onBackground,
                    unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.primary,
                ),
                shape = RoundedCornerShape(8.dp)
            )

            // Upper limit of 60 minutes, enforced the same way as the lower one.
            IconButton(
                onClick = {
                    if (minutes < 60) onChange(minutes + 1)
                },
                enabled = minutes < 60
            ) {
                Icon(Icons.Default.Add, contentDescription = "Increase")
            }
        }
    }
}

/**
 * Stateless row holding a label, the caller's formatted value text and a slider. The slider
 * reports its raw snapped value through onChange. Any clamping or rebalancing is up to the caller,
 * and whatever value the caller stores is what the slider shows on the next recomposition.
 */
@Composable
fun SliderSetting(
    label: String,
    value: Float,
    onChange: (Float) -> Unit,
    range: ClosedFloatingPointRange<Float>,
    steps: Int,
    valueText: String
) {
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                label,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge
            )
            Text(
                valueText,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyLarge
            )
        }
        Spacer(Modifier.height(8.dp))
        Slider(
            value = value,
            onValueChange = onChange,
            valueRange = range,
            steps = steps, // It's exclusive, so a slider from 1 - 3 with 1 step in between will have 3 markers (1, 2, and 3)
            modifier = Modifier.fillMaxWidth(),
            colors = SliderDefaults.colors(
                thumbColor = MaterialTheme.colorScheme.primary,
                activeTrackColor = MaterialTheme.colorScheme.primary,
                inactiveTrackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.24f)
            )
        )
    }
}
