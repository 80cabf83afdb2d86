/*
 * Bundles sleep-stage segments and stats with the session bounds; the duration is negative if the
 * end precedes the start.
 */
package com.telmetor.brainstem.screens.sleep

// Data class for hypnogram
data class HypnogramData(
    val stages: List<SleepStageSegment>,
    val sessionStartTime: Long,
    val sessionEndTime: Long,
    val stats: SleepStats
) {
    val totalDurationMs: Long get() = sessionEndTime - sessionStartTime
    /**
     * Double division keeps fractions: 90000 ms gives 1.5.
     */
    val totalDurationMinutes: Double get() = totalDurationMs / 60000.0
}
