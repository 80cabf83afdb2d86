/*
 * Screen state for the resonance breathing exercise. It implements BreathState through the cycle
 * duration, flow and phase fields.
 */
package com.telmetor.brainstem.screens.improve_resonance

import com.telmetor.brainstem.screens.common.composable.BreathState

/**
 * Display values are preformatted strings. breathResults starts with one NaN-filled entry per
 * cycle, and BreathTestViewModel.CYCLE_COUNT sets how many.
 */
data class ResonanceUiState(
    val activeBreathRate: String = "7.0",
    val elapsedTimeSec: String = "0",
    val exercisePhase: String = "NONE",
    val exercisePhaseText: String = "Not Started",
    override val cycleDurationMs: Int = 0,
    override val breathFlow: Int = 0,

    override val breathPhases: List<Int> = emptyList(),
    val breathResults: List<BreathResults> = List(BreathTestViewModel.CYCLE_COUNT) { BreathResults() }

): BreathState
