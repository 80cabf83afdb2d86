package com.telmetor.brainstem.screens.realtime.rhythm

import androidx.compose.ui.graphics.Color

/**
 * Configuration class for ECG chart scaling and appearance parameters.
 *
 * @property chartHeight Height of the chart in dp
 * @property pixelsPerMillimeter Base pixels per mm, multiplied by the screen density. Default is 3.
 * @property millimetersPerMv Amplitude scale in mm/mV. Default is 10mm per 1mV.
 * @property millimetersPerSecond Time scale in mm/s. Default is 25mm per second.
 * @property smallGridSpacingMm Spacing between small grid lines in mm. Default is 1mm.
 * @property largeGridSpacingMm Spacing between large grid lines in mm. Default is 5mm (common in ECG paper).
 * @property gridColor Color for the grid lines
 * @property traceColor Color for the ECG line
 * @property backgroundColor Color for the chart background
 * @property gridWidth Width of grid lines in pixels
 * @property traceWidth Width of the ECG trace line in pixels
 */
data class ECGScaleConfig(
    val chartHeight: Float = 6 * 24f,
    val pixelsPerMillimeter: Float = 24f / 8f,
    val millimetersPerMv: Float = 10f,
    val millimetersPerSecond: Float = 25f,
    val smallGridSpacingMm: Float = 1f,
    val largeGridSpacingMm: Float = 5f,
    val gridColor: Color = Color.Red.copy(alpha = 0.99f),
    val traceColor: Color = Color(0xFF55B3D5),
    val backgroundColor: Color = Color.White,
    val gridWidth: Float = 0.25f,
    val traceWidth: Float = 3f
)
