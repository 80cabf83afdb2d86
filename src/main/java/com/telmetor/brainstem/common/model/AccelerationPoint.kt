package com.telmetor.brainstem.common.model

import java.util.Date

data class AccelerationPoint(
    val date: Date,
    val x: Short,
    val y: Short,
    val z: Short,
    val acceleration: Float
) {
    /**
     * The timestamp is in epoch milliseconds, as java.util.Date expects.
     */
    constructor(
        timestamp: Long,
        x: Short,
        y: Short,
        z: Short,
        acceleration: Float
    ) : this(Date(timestamp), x, y, z, acceleration)

    companion object {
        internal const val TAG = "AccelerationPoint"
    }
}
