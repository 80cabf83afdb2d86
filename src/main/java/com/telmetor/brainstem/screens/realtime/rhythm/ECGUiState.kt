/*
 * Holds the ECG points to plot and whether data is awaited.
 */
package com.telmetor.brainstem.screens.realtime.rhythm

data class ECGUiState(
    val points: List<ECGDataPoint> = emptyList(),
    val awaiting: Boolean = false,
)
