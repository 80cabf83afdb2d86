/*
 * Holds the timer screen's text, each field preformatted for display.
 */
package com.telmetor.brainstem.screens.posturechange

data class TimerUiState(
    val startTime: String,
    val warmUpTime: String,
    val elapsedTime: String,
    val remainingTime: String,
    val message: String
)
