/*
 * Groups sleep summary values as plain doubles; nothing here checks their ranges or totals.
 */
package com.telmetor.brainstem.screens.sleep

data class SleepMetrics(
    val totalSleepHours: Double,
    val deepSleepHours: Double,
    val remSleepHours: Double,
    val deepSleepPercentage: Double,
    val remSleepPercentage: Double,
    val cvvPercentage: Double,
    val averageHeartRate: Double
)
