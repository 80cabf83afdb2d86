/*
 * Sealed set of heart-rate stream events; HeartRateCache emits AwaitData and Reset on its
 * replaying flow.
 */
package com.telmetor.brainstem.screens.common

import com.telmetor.brainstem.common.model.HeartRatePoint

sealed class DataEvent {
    data class Batch(val points: List<HeartRatePoint>) : DataEvent()
    data class Point(val point: HeartRatePoint) : DataEvent()
    abstract class AccelBatch : DataEvent()
    data class Stopped(val connected: Boolean) : DataEvent()
    data object Reset : DataEvent()
    /**
     * Says whether heart rate and RR data are each still awaited.
     */
    data class AwaitData(val awaitingHR: Boolean, val awaitingRR: Boolean) : DataEvent()
}
