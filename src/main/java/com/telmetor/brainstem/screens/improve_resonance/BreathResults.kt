/*
 * Breathing measurements for one cycle. Every field defaults to NaN, so an unmeasured value stays
 * distinct from a real zero.
 */
package com.telmetor.brainstem.screens.improve_resonance

data class BreathResults(
    val averageHeartRate: Double = Double.NaN,
    val lf: Double = Double.NaN,
    val lnlf: Double = Double.NaN,
    val rsa: Double = Double.NaN,
    val breathRate: Double = Double.NaN
)
