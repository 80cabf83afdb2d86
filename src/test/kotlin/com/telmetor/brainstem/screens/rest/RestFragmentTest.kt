/*
 * Feeds a five-minute rest recording and follows the result through the rest metrics repository:
 * the daily point and its stored copy, the saved record and the chart. It then works the metric,
 * baseline and monthly toggles and reads their effect back from the same state.
 */
package com.telmetor.brainstem.screens.rest

import androidx.compose.ui.semantics.SemanticsProperties
import com.telmetor.brainstem.R
import com.telmetor.brainstem.screens.HealthScreen
import com.telmetor.brainstem.screens.beats
import com.telmetor.brainstem.clickNode
import com.telmetor.brainstem.clickText
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPoint5
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RestFragmentTest {
    @Test
    fun fiveMinuteRecordingGoesToHistoryChartWithToggles() {
        val s = HealthScreen(R.id.restRecording)
        s.connect()
        s.recordFed()
        s.feed(beats(310))
        s.pass(302)
        val state = RestMetricsRepository.uiState
        s.waitFor("rest metrics") { state.value.dailyPoints.isNotEmpty() }
        val p = state.value.dailyPoints.first() as DataPoint5
        // The tolerance of 2 accepts a first value from 64.7 to 68.7. The other four values are
        // only held to ranges, and on failure the message prints the whole point.
        assertEquals(66.7f, p.value1, 2f)
        assertTrue("$p", p.value2 in 20f..60f && p.value3 in 10f..40f && p.value4 in 60f..85f && p.value5 in 0.5f..5f)
        assertEquals(p, DataPointStorage.instanceForRest.loadDataPoints(5).first())
        s.waitFor("rest record") { s.records().any { it.startsWith("Record_rest_") } }
        // More than 300 chart points are expected from the 310 fed beats.
        s.waitFor("heart rate chart") { s.chartPoints(R.id.chartSurfaceFragment) > 300 }
        val root = s.activity.window.decorView
        s.waitFor("metric toggles") { s.texts().containsAll(listOf("Daily", "Monthly", "Baseline", "SDNN", "RMSSD", "CVV", "FTP")) }
        clickText(root, "CVV")
        assertEquals("CVV", state.value.selectedMetricLabel)
        // Toggles are picked by their order among nodes that carry a toggle state: index 1 shows
        // the baseline, and index 0 switches to monthly.
        clickNode(root, 1) { SemanticsProperties.ToggleableState in it.config }
        assertTrue(state.value.isBaselineShown)
        s.waitFor("baseline dates") { "Start" in s.texts() }
        clickNode(root, 0) { SemanticsProperties.ToggleableState in it.config }
        assertTrue(state.value.isMonthlySelected)
    }
}
