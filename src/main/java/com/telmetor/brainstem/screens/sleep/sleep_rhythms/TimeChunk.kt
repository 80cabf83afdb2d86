/*
 * Models labelled intervals and instants on a sleep timeline as one sealed hierarchy, so a when
 * over TimeChunk can be exhaustive. Point events such as Movement and CyclicDip set startTime and
 * endTime to the same value.
 */
package com.telmetor.brainstem.screens.sleep.sleep_rhythms

sealed class TimeChunk(
    val startTime: Long,
    val endTime: Long,
) {
    enum class Level {
        HIGH, MID, LOW
    }
    data class VascularRhythm(val level: Level, val start: Long, val end: Long): TimeChunk(start, end)

    enum class Magnitude {
        HIGH, LOW
    }
    data class Movement(val magnitude: Magnitude, val time: Long): TimeChunk(time, time)

    enum class Stage {
        DEEP,
        REM,
        LIGHT,
        AWAKE
    }
    data class SleepStage(val stage: Stage, val start: Long, val end: Long): TimeChunk(start, end)

    data class CyclicDip(val time: Long): TimeChunk(time, time)
}
