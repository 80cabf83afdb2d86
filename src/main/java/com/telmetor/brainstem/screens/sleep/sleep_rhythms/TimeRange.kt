/*
 * Span of time whose duration is endTime minus startTime, with no ordering check.
 */
package com.telmetor.brainstem.screens.sleep.sleep_rhythms

data class TimeRange(
    val startTime: Long,
    val endTime: Long,
) {
    fun duration() = endTime - startTime
}
