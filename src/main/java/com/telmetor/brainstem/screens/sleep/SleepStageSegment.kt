/*
 * Holds one stage span with start and end times, and derives its length in milliseconds and in
 * minutes from end minus start.
 */
package com.telmetor.brainstem.screens.sleep

data class SleepStageSegment(
    val stage: SleepStage,
    val startTime: Long,
    val endTime: Long
) {
    val durationMs: Long
        get() = endTime - startTime
    
    val durationMinutes: Double
        get() = durationMs / 60000.0
}
