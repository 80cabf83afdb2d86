/*
 * Drives the breathwork screen under Robolectric and checks what it stores and shows. The settings
 * dialog is worked through its Compose semantics and saved to shared preferences. A
 * SimulatedSensor then streams paced heart-rate points into the ExerciseViewModel, through the
 * warm-up and the recording, and the tests check the history chart, the table row, and the
 * uploaded or outbox file that the finished run leaves behind. The repositories are singletons
 * that every test reads and writes, so each test counts chart points or table rows before acting
 * and compares afterwards. MetaDataRepository.cachedProps is put back to null after use.
 */
package com.telmetor.brainstem.screens.improve_breathing

import androidx.compose.ui.semantics.SemanticsActions
import androidx.lifecycle.ViewModelProvider
import com.telmetor.brainstem.R
import com.telmetor.brainstem.alerts
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.clickText
import com.telmetor.brainstem.composeNodes
import com.telmetor.brainstem.common.algo.calculateRsa
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.runLooper
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPoint3
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage
import com.telmetor.brainstem.screens.common.helpers.BreathData
import com.telmetor.brainstem.screens.improve_breathing.hist_table.HistTableRepository
import com.telmetor.brainstem.screens.share_metadata.MetaDataProps
import com.telmetor.brainstem.screens.share_metadata.MetaDataRepository
import com.telmetor.brainstem.shownTexts
import com.telmetor.brainstem.waitUntil
import com.telmetor.brainstem.services.DeviceService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.junit.Rule
import com.telmetor.brainstem.screens.share.BackendRule
import com.telmetor.brainstem.screens.share.onlineWithNewWallet
import java.io.File
import java.util.Date
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class ExerciseFragmentTest {
    /**
     * Lists the file names in the "uploaded" folder under DeviceService's files directory. When
     * the folder does not exist, list() returns null and this gives an empty list, so a check made
     * before any upload sees nothing.
     */
    private fun uploaded() = File(DeviceService.getFilesDir(), "uploaded").list()?.toList() ?: emptyList()

    /**
     * JUnit applies this rule around every test in the class. The online wallet and upload steps
     * below run against it.
     */
    @get:Rule val backend = BackendRule()

    @Test
    fun breathworkSavesSettingsPacesAfterWarmUpAndRecordsUploadsAndShowsResults() {
        // The finally block clears MetaDataRepository.cachedProps even when an assertion fails, so
        // the next test does not start with the props left by this one.
        try {
            onlineWithNewWallet(sharing = true)
            val activity = openScreen(R.id.breathwork)
            val root = activity.window.decorView
            // Settings: 7.5 breaths/min, shortest duration (2 min), Submit, then read back
            assertTrue(clickText(root, "Settings"))
            // The settings dialog composes after the click, so this polls for up to 2 s until a
            // node offering SetProgress (the rate slider) exists.
            assertTrue(waitUntil(2_000) { composeNodes(root).any { SemanticsActions.SetProgress in it.config } })
            val slider = composeNodes(root).first { SemanticsActions.SetProgress in it.config }
            // Invoking the semantics action sets the slider straight to 7.5, as a drag by the user
            // would.
            slider.config[SemanticsActions.SetProgress].action!!.invoke(7.5f)
            runLooper(100)
            // Clicks Decrease until clickText reports false, which walks the duration down to its
            // minimum. The assertion below expects that minimum to be 2.
            while (clickText(root, "Decrease")) Unit
            assertTrue(clickText(root, "Submit"))
            // At 7.5 breaths/min a cycle lasts 60 / 7.5 = 8 s. The phases 4 + 0 + 4 + 0 add up to
            // 8 s, so Submit is accepted with these values.
            assertEquals(BreathSettings(7.5f, 2, 4f, 0f, 4f, 0f), BreathSettingsRepository.settingsFlow.value)
            val saved = BreathSettingsRepository.sharedPreferencesLazy.value.getString("breath_settings_v1", null)
            // The JSON stored under "breath_settings_v1" must parse back to the live value, so the
            // settings survive a restart.
            assertEquals(BreathSettingsRepository.settingsFlow.value, BreathSettingsRepository.gson.fromJson(saved, BreathSettings::class.java))
            clickText(root, "Settings")
            // The "8.0" after the rate agrees with the 8 s cycle.
            assertTrue(shownTexts(root).containsAll(listOf("2", "4.0")) && shownTexts(root).any { it.startsWith("7.5 (8.0") })
            clickText(root, "Close")

            // With the fragment as owner, ViewModelProvider returns the view model instance held
            // in that fragment's store.
            val vm = ViewModelProvider(activity.chartFragment as ExerciseFragment, ExerciseViewModelFactory())[ExerciseViewModel::class.java]
            // The chart and table sizes are taken before the run, so the assertions below can
            // check for exactly one new entry.
            val points = HistChartRepository.stateFlow.value.dailyPoints.size
            val rows = HistTableRepository.stateFlow.value.points.size
            val sensor = SimulatedSensor(activity)
            sensor.tapRecord()
            assertTrue(vm.running)
            // 60 s warm-up rounded down to whole 8 s cycles: points count from 56 s on
            assertEquals(56_000L, vm.nextDeadline)
            val flows = HashSet<Int>()
            // 90 s of points at 7.5/min with a swing of ±5 bpm runs past the 56 s deadline, so
            // breathData holds recorded Data by the end.
            sensor.stream(90, { 7.5 }, { 5.0 })
            assertTrue(vm.breathData is BreathData.Data)
            runLooper(100)
            assertTrue(shownTexts(root).containsAll(listOf("0:00", "0:30", "1:30")))
            // One 8 s cycle, sampled once a second. Both inhale (1) and exhale (-1) must show up.
            // A pause value never appears, because both pauses are 0.
            repeat(8) { sensor.stream(1, { 7.5 }, { 5.0 }); flows += vm.timerState.value.breathFlow }
            assertEquals(setOf(1, -1), flows)
            // The stream has now run 90 + 8 + 95 = 193 s. Subtracting the 56 s warm-up leaves 137
            // s, which is more than the 2 min duration, so the exercise finishes by itself.
            sensor.stream(95, { 7.5 }, { 5.0 })
            assertFalse(vm.running)
            // Saving and uploading finish after the stream ends, so this waits up to 20 s for both
            // the uploaded file and the new table row.
            assertTrue(waitUntil(20_000) { uploaded().isNotEmpty() && HistTableRepository.stateFlow.value.points.size > rows })

            val hist = HistChartRepository.stateFlow.value.dailyPoints
            assertEquals(points + 1, hist.size)
            // The newest daily point comes first. Its components are average HR, RSA and LnLF.
            val p = hist.first() as DataPoint3
            assertEquals(60f, p[0], 2f)
            // A swing of ±5 bpm gives a peak-to-trough of about 2 × 5 = 10 bpm, so RSA is expected
            // in 6..11.
            assertTrue("RSA ${p[1]}", p[1] in 6f..11f)
            assertTrue("LnLF ${p[2]}", p[2] in 7f..9.5f)
            // The point saved in DataPointStorage must carry the same RSA as the chart.
            assertEquals(p[1], DataPointStorage.instanceForBreath.loadDataPoints(3).first()[1], 1e-4f)
            val row = HistTableRepository.stateFlow.value.points.first()
            assertEquals(listOf(2f, 7.5f, 4f, 0f, 4f, 0f), listOf(row.durationMin.toFloat(), row.rateCPM, row.inhaleTime, row.inhalePause, row.exhaleTime, row.exhalePause))
            assertTrue(row.sf > 90f)
            assertTrue(File(BrainstemApplication.getInstance().filesDir, "breath_exercise_table_points_v1.json").exists())
            // single() also fails if more than one file was uploaded.
            assertTrue(uploaded().single().startsWith("Record_exercise_"))
            assertTrue(alerts().contains("Exercise recording: Upload was successful"))
            // History chart, metric toggles and table show the new result
            runLooper(300)
            assertTrue(clickText(root, "RSA"))
            assertEquals("RSA", HistChartRepository.stateFlow.value.selectedMetricLabel)
            assertTrue(shownTexts(root).containsAll(listOf("7.5", "4.0", "%.1f".format(row.sf))))
        } finally {
            MetaDataRepository.cachedProps = null
        }
    }

    @Test
    fun settingsShowPhasesThatMissTheCycleAndKeepTheDurationInRange() {
        // Rate 6 gives a 10 s cycle, but the phases 5 + 0 + 7 + 0 add up to 12 s, so the dialog
        // reports a mismatch and refuses Submit.
        BreathSettingsRepository.settingsState.value = BreathSettings(6f, 3, 5f, 0f, 7f, 0f)
        val root = openScreen(R.id.breathwork).window.decorView
        clickText(root, "Settings")
        assertTrue(shownTexts(root).any { it.contains("Total phases (12.0\u2009s) must equal cycle length (10.0\u2009s)") })
        // Duration 3 can be decreased once, to 2. The second click fails at the minimum.
        assertTrue(clickText(root, "Decrease"))
        assertFalse(clickText(root, "Decrease"))
        assertFalse(clickText(root, "Submit"))
        // Reset restores the stored duration 3. The repository still holding 3 shows that nothing
        // from the dialog was saved.
        assertTrue(clickText(root, "Reset"))
        assertTrue(shownTexts(root).contains("3"))
        assertEquals(3, BreathSettingsRepository.settingsFlow.value.duration)
    }

    @Test
    fun finishedRunWithSharingOffStaysInOutboxAndATooShortRunIsDiscardedButTabled() {
        openScreen(R.id.breathwork)
        MetaDataRepository.cachedProps = MetaDataProps(isShareDataEnabled = false)
        val rows = HistTableRepository.stateFlow.value.points.size
        // Builds a fresh view model that is already marked running and holds `seconds` points,
        // then finishes it without the screen. For example, at s = 0 the HR is 60 and the single
        // RR is 60000 / 60 = 1000 ms.
        fun finish(seconds: Int) = ExerciseViewModel().apply {
            running = true
            breathData = BreathData.Data(0, 6f, (0 until seconds).map { s ->
                val hr = 60 + 5 * sin(2 * PI * s / 10)
                HeartRatePoint(Date(1_700_000_000_000 + s * 1000L), hr.roundToInt().toShort(), listOf((60000 / hr).roundToInt()))
            })
            finishExercise(false)
        }
        // 120 s is long enough to keep. With sharing off, the record goes to the outbox as one
        // file and nothing is uploaded.
        finish(120)
        assertTrue(waitUntil(10_000) { alerts().any { it.startsWith("Data sharing is disabled") } })
        assertEquals(1, File(DeviceService.getFilesDir(), "outbox").list()!!.size)
        assertTrue(uploaded().isEmpty())
        // A 20 s run is discarded, but it still adds a table row.
        finish(20)
        assertTrue(waitUntil(10_000) { alerts().any { it.startsWith("Record discarded!") } })
        // Of the two newest rows, exactly one has a NaN sf: the discarded run.
        assertTrue(HistTableRepository.stateFlow.value.points.take(2).let { it.size == 2 && it.count { r -> r.sf.isNaN() } == 1 })
        assertEquals(rows + 2, HistTableRepository.stateFlow.value.points.size)
        MetaDataRepository.cachedProps = null
    }

    @Test
    fun rsaOfKnownSeries() {
        // HR rises 60..70 over 5 s and falls back over 5 s (one 6/min breath). The first block
        // starts on a rising step, so its minimum is the last falling value: 70 - 62 = 8. Later
        // blocks open on 60: 70 - 60 = 10. Three blocks: (8 + 10 + 10) / 3.
        val wave = listOf(60, 62, 64, 66, 68, 70, 68, 66, 64, 62)
        // 31 one-second points (0..30 s) that repeat the 10 s wave, with no RR intervals.
        val points = (0..30).map { HeartRatePoint(Date(it * 1000L), wave[it % 10].toShort(), null as ShortArray?) }
        assertEquals(28.0 / 3, calculateRsa(points, 0, 6.0), 1e-9)
        // No whole cycle (66, 68, 70, 68, 66): the partial block counts, max 70 rising, min 66 falling
        assertEquals(4.0, calculateRsa(points.subList(3, 8), 0, 6.0), 1e-9)
        // A rate of 0 gives no cycle length, and the result is NaN rather than an exception.
        assertTrue(calculateRsa(points, 0, 0.0).isNaN())
    }
}
