package com.telmetor.brainstem.screens.common.composable

interface BreathState {
    val breathPhases: List<Int>
    val cycleDurationMs: Int
    val breathFlow: Int

    val isActive: Boolean
        // Needs exactly four entries, with positive entries 0 and 2.
        get() = breathPhases.size == 4 && breathPhases[0] > 0 && breathPhases[2] > 0
}
