package com.telmetor.brainstem.screens.sleep

import com.telmetor.brainstem.screens.sleep.sleep_rhythms.TimeChunk

/**
 * Data class to hold the vascular rhythm segments of a session
 */
data class VascularRhythmData(
    val segments: List<TimeChunk.VascularRhythm>,
    val sessionStartTime: Long,
    val sessionEndTime: Long
)
