/*
 * Drives one HealthScreen through the realtime, rest and sleep screens, recording on each for a
 * simulated time and then stopping, and expects each screen's discard alert. The clock moves
 * through HealthScreen.pass, so no real time passes. At the end, no record file may exist in
 * outbox or uploaded, and the rest history must not have grown.
 */
package com.telmetor.brainstem.screens

import com.telmetor.brainstem.R
import com.telmetor.brainstem.alerts
import com.telmetor.brainstem.screens.common.devicefragment.DeviceFragment
import com.telmetor.brainstem.screens.rest.RestMetricsRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordingLengthTest {
    @Test
    fun recordingsShorterThanTheirMinimumAreDiscarded() {
        // The history size is read before any screen runs, because RestMetricsRepository's state
        // is shared and outlives the screens.
        val history = RestMetricsRepository.uiState.value.dailyPoints.size
        val s = HealthScreen(R.id.realtime)
        s.connect()
        for ((screen, seconds, alert) in listOf(
            Triple(R.id.realtime, 110L, "RealTime record is discarded"),
            Triple(R.id.restRecording, 290L, "Record discarded: The session was under 5 minutes"),
            Triple(R.id.sleepRecording, 5 * 3600L - 60, "Sleep record discarded"),
        )) {
            // The realtime screen is already open from the constructor.
            if (screen != R.id.realtime) s.open(screen)
            s.waitFor("sensor ready") { s.df.sensorState == DeviceFragment.SensorState.READY }
            s.record()
            s.pass(seconds)
            s.record()
            // Matching by prefix allows alerts that carry more text after it.
            s.waitFor(alert) { alerts().any { it.startsWith(alert) } }
        }
        assertEquals(emptyList<String>(), s.records())
        assertEquals(history, RestMetricsRepository.uiState.value.dailyPoints.size)
    }
}
