/*
 * Drives the posture-change screen through full runs of a fed heart-rate recording and checks the
 * score text, time labels, chart point and its stored copy, the saved posture record, and the
 * monthly toggle. It then checks that runs with too few points are refused. Every run goes through
 * the private test helper, and each later run first waits for the sensor state to return to
 * ordinal 1.
 */
package com.telmetor.brainstem.screens.posturechange

import androidx.compose.ui.semantics.SemanticsProperties
import com.telmetor.brainstem.R
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.screens.HealthScreen
import com.telmetor.brainstem.clickNode
import com.telmetor.brainstem.clickText
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPoint1
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PostureChangeFragmentTest {
    /** [baseline] points at 70 bpm 70..170 s ago and [peak] points of 72, 73, ... bpm 5..50 s ago. */
    private fun HealthScreen.test(baseline: Int, peak: Int) {
        recordFed()
        val now = System.currentTimeMillis()
        // With baseline 40 the flat 70 bpm points sit 70 to 167.5 s ago (2,500 ms apart). With
        // peak 20 they sit from 50 s down to 7.25 s ago (2,250 ms apart) and rise from 72 to 91
        // bpm.
        feed(List(baseline) { HeartRatePoint(Date(now - 70_000 - it * 100_000L / baseline), 70, null) } +
            List(peak) { HeartRatePoint(Date(now - 50_000 + it * 45_000L / peak), (72 + it).toShort(), null) })
        pass(301)
    }

    @Test
    fun fiveMinuteTestScoresPeakMinusBaselineWhenEnoughPoints() {
        val s = HealthScreen(R.id.changeRecording)
        s.connect()
        s.test(40, 20)
        // The highest peak value, 91, minus the 70 baseline gives the expected score of 21.
        s.waitFor("score") { s.texts().any { it.endsWith(" Score 21") } }
        assertTrue(s.texts().containsAll(listOf("0:00", "3:00")))
        val p = ChartRepository.state.value.dailyPoints.first() as DataPoint1
        assertEquals(21f, p.value1)
        assertEquals(p, DataPointStorage.instanceForPosture.loadDataPoints(1).first())
        s.waitFor("posture record") { s.records().any { it.startsWith("Record_posture_") } }
        clickNode(s.activity.window.decorView, 0) { SemanticsProperties.ToggleableState in it.config }
        assertTrue(ChartRepository.state.value.isMonthlySelected)
        s.waitFor("sensor ready") { s.df.sensorState.ordinal == 1 }
        // Here and at 40+19, one point fewer in either group is refused, so 40 baseline and 20
        // peak points are the smallest counts that score.
        s.test(39, 20)
        s.waitFor("too few points") { s.texts().any { it.endsWith("Few points: 39+20") } }
        s.waitFor("sensor ready") { s.df.sensorState.ordinal == 1 }
        s.test(40, 19)
        s.waitFor("too few points") { s.texts().any { it.endsWith("Few points: 40+19") } }
    }
}
