/*
 * Holds breathing exercise settings with defaults. breathCycleLength is recomputed on each read,
 * e.g. 60 / 6 = 10, and a rate of 0 gives Infinity.
 */
package com.telmetor.brainstem.screens.improve_breathing

data class BreathSettings(
    val breathCyclesPerMin: Float = 6f,
    val duration: Int = 16,
    val inhalation: Float = 5f,
    val postInhalationPause: Float = 0f,
    val exhalation: Float = 5.01f,
    val postExhalationPause: Float = 0f
) {
    val breathCycleLength: Float
        get() = 60f / breathCyclesPerMin
}
