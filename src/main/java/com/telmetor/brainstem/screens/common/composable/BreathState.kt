package com.telmetor.brainstem.screens.common.composable

interface BreathState {
    val pattern: List<Number>
    val cycleCount: Int
    val phaseIndex: Int

    fun isActive(): Boolean {
        // Needs exactly four entries. Entries 0 and 2 are truncated by toInt, so a value like 0.5
        // counts as zero and leaves it inactive.
        return pattern.size == 4 && pattern[0].toInt() > 0 && pattern[2].toInt() > 0
    }
}
