/*
 * Immutable snapshot of heart-rate screen data. Its defaults describe the state before any reading
 * arrives, with both awaiting flags set to true.
 */
package com.telmetor.brainstem.screens.common.composable

import java.util.Date
import kotlin.time.Duration

data class HeartRateUiState(
    val averHeartRate: Int = 0,
    val recDuration: Duration = Duration.ZERO,
    val timeInZones: String = ":00|:00|:00|:00",
    val percentInZones: String = "0|0|0|0",
    val scatterPlotData: List<Short> = listOf<Short>(),
    val awaitingHR: Boolean = true,
    val awaitingRR: Boolean = true,
    val visible: Boolean = true,
    val startTime: Date? = null,
)
