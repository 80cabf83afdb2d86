/*
 * Holds one saved breathing-exercise result: its timestamp, duration, rate, and its inhale, pause
 * and exhale timings.
 */
package com.telmetor.brainstem.screens.improve_breathing.hist_table

data class HistTablePoint(
    val dateTime: Long,
    val durationMin: Int,
    val rateCPM: Float,
    val inhaleTime: Float,
    val inhalePause: Float,
    val exhaleTime: Float,
    val exhalePause: Float,
    val sf: Float,
)
