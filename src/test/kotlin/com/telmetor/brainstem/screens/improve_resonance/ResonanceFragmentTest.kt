/*
 * Runs the resonance breath test under Robolectric. The SimulatedSensor walks six breath-rate
 * stages of 180 s each, with the HR swing of each stage taken from `amps`. The tests check the
 * results table, the best-rate history point and the saved JSON, what an abort keeps, and how
 * processBreathResultsAsync picks the optimal rate from results set directly. startRun opens the
 * screen, attaches the sensor and taps Record, and hands back the pieces the tests use.
 */
package com.telmetor.brainstem.screens.improve_resonance

import com.telmetor.brainstem.R
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.runLooper
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage
import com.telmetor.brainstem.screens.improve_breathing.SimulatedSensor
import com.telmetor.brainstem.alerts
import com.telmetor.brainstem.waitUntil
import com.telmetor.brainstem.clickText
import com.telmetor.brainstem.screens.improve_breathing.openScreen
import com.telmetor.brainstem.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ResonanceFragmentTest {
    private val rates = BreathTestViewModel.BREATH_RATES.map { it.toDouble() }
    /**
     * Stage index from the elapsed seconds, capped at the last stage. For example, second 400
     * gives 400 / 180 = 2, and second 1100 gives 6, which is capped to 5.
     */
    private fun rate(second: Int) = rates[minOf(second / 180, 5)]

    /** HR swing per cycle: largest at 5.5 breaths/min. */
    private val amps = listOf(2.0, 3.0, 4.0, 7.0, 5.0, 3.0)

    private fun startRun(): Triple<SimulatedSensor, BreathTestViewModel, android.view.View> {
        val activity = openScreen(R.id.resonanceTest)
        val sensor = SimulatedSensor(activity)
        sensor.tapRecord()
        val vm = (activity.chartFragment as ResonanceFragment).breathTestViewModel
        assertTrue(vm.isRecording)
        return Triple(sensor, vm, activity.window.decorView)
    }

    /**
     * First component of the newest history point, which is the best rate.
     */
    private fun bestRatePoint() = BreathRateChartRepository.uiState.value.dailyPoints.first()[0]

    @Test
    fun sixCyclesFillTheRateTableAndSaveTheBestRateToHistory() {
        val (sensor, vm, root) = startRun()
        val history = BreathRateChartRepository.uiState.value.dailyPoints.size
        // 200 s completes the first 180 s stage and enters the second, so the active rate is the
        // second entry.
        sensor.stream(200, ::rate) { amps[minOf(it / 180, 5)] }
        assertEquals("6.5", vm.uiState.value.activeBreathRate)
        runLooper(100)
        assertTrue(shownTexts(root).any { it.startsWith("Warm up ") })
        // 200 + 900 = 1100 s, which is more than 6 × 180 = 1080 s, so all six stages complete.
        sensor.stream(900, ::rate) { amps[minOf(it / 180, 5)] }
        assertTrue(waitUntil(10_000) { BreathRateChartRepository.uiState.value.dailyPoints.size > history })

        val results = vm.uiState.value.breathResults
        assertEquals(rates, results.map { it.breathRate })
        results.forEachIndexed { i, r ->
            assertEquals(60.0, r.averageHeartRate, 2.0)
            // A swing of ±amp gives a peak-to-trough near 2 × amp. For example, amp 7 allows an
            // RSA from 12 to 15.
            assertTrue("cycle $i RSA ${r.rsa}", r.rsa in 2 * amps[i] - 2..2 * amps[i] + 1)
            assertTrue(r.lnlf.isFinite())
        }
        assertEquals("Finished", vm.uiState.value.exercisePhase)
        // The fourth stage has the largest swing (7.0), so its rate of 5.5 wins.
        assertEquals(5.5f, bestRatePoint())
        assertEquals(5.5f, DataPointStorage.instanceForResonance.loadDataPoints(1).first()[0])
        val saved = File(BrainstemApplication.getInstance().filesDir, "breath_test_results_v1.json")
        assertTrue(waitUntil(2_000) { saved.exists() })
        // The saved file must parse back, through the Gson type token, to a list equal to the
        // on-screen results.
        assertEquals(results, lazyGson.value.fromJson<List<BreathResults>>(saved.readText(), BreathResultsTypeToken().type))
        runLooper(300)
        val texts = shownTexts(root)
        assertTrue(texts.containsAll(BreathTestViewModel.BREATH_RATES.toList() + listOf("RSA", "Ln(LF)", "Finished")))
        assertTrue(texts.contains("%.1f".format(results[3].rsa)))
        assertTrue(clickText(root, optimalRateMetric.label))
    }

    @Test
    fun abortKeepsFinishedCyclesAndTheirBestRate() {
        val (sensor, vm, root) = startRun()
        sensor.stream(200, ::rate) { amps[minOf(it / 180, 5)] }
        // A second tap on Record stops the run 20 s into the second stage.
        sensor.tapRecord()
        // Only the first stage completed, so its rate becomes the best point, and an alert reports
        // the early stop.
        assertTrue(waitUntil(10_000) { bestRatePoint() == 7.0f && alerts().any { "Stopped before the end of the test" in it } })
        val results = vm.uiState.value.breathResults
        assertTrue(results[0].rsa.isFinite())
        assertTrue(results.drop(1).all { it.rsa.isNaN() })
        assertEquals("Abort", vm.uiState.value.exercisePhase)
        runLooper(300)
        assertTrue(shownTexts(root).contains("Abort"))
    }

    @Test
    fun optimalRateIsTheFirstHighestValidRsa() {
        openScreen(R.id.resonanceTest)
        val vm = BreathTestViewModel()
        runLooper(300)
        var best: Float? = null
        // Moves the timer start back by 1,080,000 ms = 6 × 180 s, so the timer reads as past every
        // stage.
        vm.timer.startMillis -= 1_080_000
        // NaN and infinity are not valid RSA values. The two 5.0 values tie, and the first of
        // them, at index 3 (rate 5.5), is expected to win.
        listOf(Double.NaN, 3.0, Double.POSITIVE_INFINITY, 5.0, 5.0, 2.0).forEachIndexed { i, rsa ->
            vm.setResult(i, BreathResults(rsa = rsa, breathRate = rates[i]))
        }
        vm.processBreathResultsAsync { best = it }
        assertTrue(waitUntil(5_000) { best != null })
        assertEquals(5.5f, best)
        // After resetResults no valid RSA remains, so an alert is shown instead of a best rate.
        vm.resetResults()
        vm.processBreathResultsAsync { best = it }
        assertTrue(waitUntil(5_000) { alerts().any { "Optimal breath rate value can't be found" in it } })
        // In the first warm-up there is nothing to process and no callback
        vm.timer.startMillis += 1_080_000
        best = null
        vm.processBreathResultsAsync { best = it }
        runLooper(500)
        assertEquals(null, best)
    }
}
