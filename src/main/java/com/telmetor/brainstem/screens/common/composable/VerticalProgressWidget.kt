/*
 * Draws a rounded vertical bar whose filled height animates between empty and full, driven by the
 * breath-flow code in a BreathState. Step durations come from breathPhases while active, or from
 * half of cycleDurationMs otherwise. A LaunchedEffect keyed on the code starts one linear tween
 * per change. A remembered Animatable holds the fill fraction across recompositions, and the inner
 * box reads it as its height.
 */
package com.telmetor.brainstem.screens.common.composable

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun VerticalProgressWidget(
    modifier: Modifier = Modifier,
    fillColor: Color = MaterialTheme.colorScheme.primary,
    backgroundColor: Color = Color.Transparent,
    barWidth: Dp = 8.dp,
    state: BreathState
) {
    // The four durations below are read by position from a list, so an active state's breathPhases
    // needs at least four entries; any extra entries are ignored.
    val targetState = state.breathFlow // 1/2 = grow A/B, -1/-2 = shrink A/B, anything else resets

    // Extract durations
    val (growDurationA, growDurationB, shrinkDurationA, shrinkDurationB) = if (state.isActive) {
        // state.breathPhases is List<Int>
        state.breathPhases
    } else {
        // When inactive, half of cycleDurationMs in integer division is used for both directions,
        // e.g. 7 gives [3, 0, 3, 0].
        val half = state.cycleDurationMs / 2
        // Positions map to grow A, grow B, shrink A, shrink B, so both A steps take half the cycle
        // and both B steps have zero duration.
        listOf(half, 0, half, 0)
    }

    // Remembered so the fill level survives recomposition; it starts empty.
    val progressAnimatable = remember { Animatable(0f) }
    // Seeded with the first code, so the code present on first composition never animates and the
    // bar starts empty.
    val lastState = remember { mutableIntStateOf(targetState) }

    // A new code cancels the running animateTo and starts the next one from the current value. An
    // interrupted step therefore continues from a partial height. Durations are captured at
    // launch, so changing them alone restarts nothing.
    LaunchedEffect(targetState) {
        // Fails only on the effect's first run, when the code still equals its seed.
        if (targetState != lastState.intValue) {
            lastState.intValue = targetState

            when (targetState) {
                // The tween always lasts the full duration whatever the distance left, e.g. 4000
                // ms from 0.5 to 1 moves at half the speed of the same step from 0.
                1 -> {
                    // Rising Step A
                    progressAnimatable.animateTo(
                        1f,
                        tween(
                            durationMillis = growDurationA,
                            easing = LinearEasing
                        )
                    )
                }
                // Also targets full, so if step A already reached 1 the height stays unchanged.
                2 -> {
                    // Rising Step B
                    progressAnimatable.animateTo(
                        1f,
                        tween(
                            durationMillis = growDurationB,
                            easing = LinearEasing
                        )
                    )
                }
                -1 -> {
                    // Falling Step A
                    progressAnimatable.animateTo(
                        0f,
                        tween(
                            durationMillis = shrinkDurationA,
                            easing = LinearEasing
                        )
                    )
                }
                -2 -> {
                    // Falling Step B
                    progressAnimatable.animateTo(
                        0f,
                        tween(
                            durationMillis = shrinkDurationB,
                            easing = LinearEasing
                        )
                    )
                }
                else -> {
                    // Stopped
                    progressAnimatable.snapTo(0f)
                }
            }
        }
    }

    Box(
        modifier = modifier
            .fillMaxHeight()
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // Background track
        Box(
            modifier = Modifier
                .width(barWidth)
                .fillMaxHeight()
                .clip(RoundedCornerShape(barWidth / 2)),
            contentAlignment = Alignment.TopStart
        ) {
            // Background layer that fills the clipped track behind the fill.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor)
            )

            // The gradient runs from 80% alpha at the top of the fill to opaque at the bottom.
            val brush = listOf(
                fillColor.copy(alpha = 0.8f),
                fillColor
            )
            // Bottom-aligned, so the fill grows upward. Its height fraction is read from the
            // Animatable during composition, so each animation frame recomposes this box; a value
            // of 0 gives zero height.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(progressAnimatable.value)
                    .align(Alignment.BottomCenter)
                    .background(Brush.verticalGradient(brush))
            )
        }
    }
}
