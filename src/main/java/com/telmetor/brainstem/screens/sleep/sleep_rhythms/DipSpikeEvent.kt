package com.telmetor.brainstem.screens.sleep.sleep_rhythms

/**
 * A detected dip or spike starting at [startTime].
 */
data class DipSpikeEvent(val type: Type, val startTime: Long) {

    /**
     * startTime is the timestamp of the event's first value.
     */
    enum class Type {
        DIP,
        SPIKE
    }
}
