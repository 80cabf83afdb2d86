/*
 * Groups six mutable Double metrics of a breathing exercise; each can be reassigned after
 * construction.
 */
package com.telmetor.brainstem.screens.improve_breathing

data class BreathExerciseResults(
    var averageHeartRate: Double,
    var lf: Double,
    var lnlf: Double,
    var rsa: Double,
    var breathRate: Double,
    var sfDevicePercent: Double
)
