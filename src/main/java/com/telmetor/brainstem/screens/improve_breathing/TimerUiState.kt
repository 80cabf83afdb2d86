package com.telmetor.brainstem.screens.improve_breathing

import com.telmetor.brainstem.screens.common.composable.BreathState

data class TimerUiState(
    val started: Boolean,
    val startTime: String,
    val warmUpTime: String,
    val elapsedTime: String,
    val remainingTime: String,
    val message: String,
    val cycleDurationMs: Int,
    val breathFlow: Int,
    val breathPhases: List<BreathPhase>,
): BreathState {

    /**
     * BreathState members map onto timer fields: cycleCount returns cycleDurationMs and phaseIndex
     * returns breathFlow.
     */
    override val cycleCount: Int get() = this.cycleDurationMs
    override val phaseIndex: Int get() = this.breathFlow
    override val pattern: List<BreathPhase> get() = this.breathPhases

}
