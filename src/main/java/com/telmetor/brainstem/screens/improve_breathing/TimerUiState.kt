/*
 * Timer screen state: the times and the message arrive as ready-to-show strings, while the
 * BreathState members carry the cycle length in milliseconds, the breath flow and the phases.
 */
package com.telmetor.brainstem.screens.improve_breathing

import com.telmetor.brainstem.screens.common.composable.BreathState

data class TimerUiState(
    val started: Boolean,
    val startTime: String,
    val warmUpTime: String,
    val elapsedTime: String,
    val remainingTime: String,
    val message: String,
    override val cycleDurationMs: Int,
    override val breathFlow: Int,
    override val breathPhases: List<Int>,
): BreathState
