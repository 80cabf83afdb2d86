/*
 * Models breath data as either Empty or a Data snapshot of start time, breath rate and heart-rate
 * points.
 */
package com.telmetor.brainstem.screens.common.helpers

import com.telmetor.brainstem.common.model.HeartRatePoint

sealed class BreathData {
    data object Empty : BreathData()
    data class Data(
        val startTime: Long,
        val breathRate: Float,
        val rrIntervalPoints: List<HeartRatePoint>
    ) : BreathData() {
        fun withPoints(points: List<HeartRatePoint>) = Data(startTime, breathRate, points)
    }
}
