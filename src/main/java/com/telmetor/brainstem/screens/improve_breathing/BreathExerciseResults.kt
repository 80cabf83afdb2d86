package com.telmetor.brainstem.screens.improve_breathing

/**
 * Plain value holder; every field is required and none has a default.
 */
data class BreathExerciseResults(
    val averageHeartRate: Double,
    val lf: Double,
    val lnlf: Double,
    val rsa: Double,
    val breathRate: Double
)
