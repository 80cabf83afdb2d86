/*
 * Holds per-stage chunk counts, summed VLF and durations, and derives a per-chunk VLF average for
 * each stage.
 */
package com.telmetor.brainstem.screens.sleep

data class SleepStats(
    val deepSleepCount: Int,
    val remSleepCount: Int,
    val deepSleepVLF: Double,
    val remSleepVLF: Double,
    val deepSleepDuration: Long = 0L,
    val remSleepDuration: Long = 0L
) {
    /**
     * Summed deep VLF divided by deep count, e.g. 12.0 over 4 chunks gives 3.0; a zero count
     * yields 0.0 instead of dividing.
     */
    val deepSleepPercentage: Double
        get() = if (deepSleepCount > 0) deepSleepVLF / deepSleepCount else 0.0
    
    val remSleepPercentage: Double
        get() = if (remSleepCount > 0) remSleepVLF / remSleepCount else 0.0
}
