package com.telmetor.brainstem.screens.sleep

// Unified data class for any chunked data
data class ChunkData(
    val startTime: Long,
    val endTime: Long,
    val vlf: Double,
    val cvv: Double = Double.NaN  // Optional
) {
    val durationMs: Long get() = endTime - startTime
    /**
     * Milliseconds to minutes, e.g. 90000 ms gives 1.5 minutes.
     */
    val durationMinutes: Double get() = durationMs / 60000.0
}
