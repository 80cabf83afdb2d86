/*
 * Wraps the status message text that the real-time routine publishes.
 */
package com.telmetor.brainstem.screens.realtime

data class RealTimeState(
    val message: String
)
