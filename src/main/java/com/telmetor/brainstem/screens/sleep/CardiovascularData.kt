/*
 * Holds chunked VLF and optional CVV samples for one session, with derived duration and counts of
 * valid samples.
 */
package com.telmetor.brainstem.screens.sleep

// Data class for CVV chunk data (unified structure)
data class CardiovascularData(
    val dataPoints: List<ChunkData>,
    val sessionStartTime: Long,
    val sessionEndTime: Long
) {
    val totalDurationMs: Long get() = sessionEndTime - sessionStartTime
    val totalDurationMinutes: Double get() = totalDurationMs / 60000.0
    /**
     * Chunks left at the NaN default for CVV count as missing.
     */
    val validCvvCount: Int get() = dataPoints.count { !it.cvv.isNaN() }
    val validVlfCount: Int get() = dataPoints.count { !it.vlf.isNaN() }
}
