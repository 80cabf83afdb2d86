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

/**
 * One line of an acceleration file: epoch milliseconds, x, y, z and the acceleration, e.g.
 * "1700000000000,12,-40,4100,0.002".
 */
fun formatAccelerationPoint(point: AccelerationPoint): String =
    "${point.date.time},${point.x},${point.y},${point.z},${point.acceleration}"

/**
 * Null when the line is not in formatAccelerationPoint's form.
 */
fun parseAccelerationPoint(line: String): AccelerationPoint? {
    val fields = line.trim().split(",")
    if (fields.size != 5) return null
    return AccelerationPoint(
        fields[0].toLongOrNull() ?: return null,
        fields[1].toShortOrNull() ?: return null,
        fields[2].toShortOrNull() ?: return null,
        fields[3].toShortOrNull() ?: return null,
        fields[4].toFloatOrNull() ?: return null
    )
}
