/*
 * Holds one heart-rate zone that is open while sleep data is scanned. The close extension in
 * MeasureSegmentForSleep reads startTime, may emit a HeartRateRun, and resets startTime to null.
 * Equality and hashing use all three properties.
 */
package com.telmetor.brainstem.common.algo

internal class HeartRateZone(val zoneType: Int) {
    /**
     * A null value means the zone is closed, and close() does nothing in that state.
     */
    var startTime: Long? = null
    val endTime: Long? = null

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is HeartRateZone)
            return false

        if (zoneType != other.zoneType)
            return false

        if (startTime != other.startTime)
            return false

        if (endTime != other.endTime)
            return false

        return true
    }

    override fun hashCode(): Int {
        var result = zoneType.hashCode()
        result = 31 * result + (startTime?.hashCode() ?: 0)
        result = 31 * result + (endTime?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "HeartRateZone(zoneType=$zoneType, startTime=$startTime, endTime=$endTime)"
    }
}
