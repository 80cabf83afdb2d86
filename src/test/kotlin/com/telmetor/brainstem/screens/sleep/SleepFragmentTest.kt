/*
 * Runs one synthetic night through the sleep screen from start to finish. A connected HealthScreen
 * is fed beats, and the test waits for the analysis and checks its metrics, the saved record's
 * name, the charts and each tab. It then sends three exports through the share sheet and reimports
 * the iOS export. The menu helper opens the export/import dialog and, for an export, unpacks the
 * zip that the share intent points at. Every wait polls SleepAnalysisRepository state, which the
 * import has to fill again after it is cleared.
 */
package com.telmetor.brainstem.screens.sleep

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.ImageButton
import com.google.android.material.tabs.TabLayout
import com.telmetor.brainstem.R
import com.telmetor.brainstem.runLooper
import com.telmetor.brainstem.screens.HealthScreen
import com.telmetor.brainstem.screens.beats
import com.telmetor.brainstem.clickText
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage
import com.telmetor.brainstem.screens.sleep.sleep_metrics.CvvHrRepository
import com.telmetor.brainstem.screens.sleep.sleep_metrics.SleepMetricsRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.zip.ZipInputStream
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class SleepFragmentTest {
    /**
     * This is a getter rather than a stored value, so each waitFor poll reads the repository's
     * current state.
     */
    private val state get() = SleepAnalysisRepository.state.value

    /** Opens the export/import dialog and picks [choice]; an export returns the shared zip's first lines. */
    private fun HealthScreen.menu(choice: String): List<String> {
        activity.findViewById<ImageButton>(R.id.butt_proj).performClick()
        runLooper(300)
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, choice)
        // Import opens a file picker, not a share sheet, so there is nothing to read back.
        if (choice.startsWith("Import")) return emptyList()
        var chooser: Intent? = null
        // nextStartedActivity hands out each started intent once, so the first one found is kept
        // across polls.
        waitFor("share sheet for $choice") { chooser = chooser ?: shadowOf(activity).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The chooser wraps the real share intent, whose stream URI names the exported file.
        val share = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.telmetor.brainstem.fileprovider", uri.authority)
        assertEquals("cache", uri.pathSegments[0])
        // The URI's last segment is read as a file directly under cacheDir, and only the first zip
        // entry is read.
        return ZipInputStream(File(activity.cacheDir, uri.lastPathSegment!!).inputStream()).use { it.nextEntry; it.bufferedReader().readLines() }
    }

    private fun HealthScreen.tab(i: Int) {
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)!!.select()
        runLooper(300)
    }

    @Test
    fun overnightRecordingIsAnalysedShownExportedAndReimported() {
        val s = HealthScreen(R.id.sleepRecording)
        s.connect()
        s.recordFed()
        // 5.5 hours whose VLF swings between 20 and 70 ms over a 90-minute cycle
        val night = beats(19_800, vlf = { t -> 45 + 25 * sin(2 * PI * t / 5_400_000) })
        s.feed(night)
        s.pass(19_810)
        s.record()
        // The wait uses a longer limit, and isCalculating must also be false so that the data is
        // final.
        s.waitFor("sleep analysis", 120_000) { state.sleepAnalysisData?.hypnogramData != null && !state.isCalculating }
        val data = state.sleepAnalysisData!!
        val metrics = data.sleepMetrics!!
        assertEquals(66.7, metrics.averageHeartRate, 2.0)
        // The whole metrics object is the failure message, so a miss shows every value.
        assertTrue("$metrics", metrics.totalSleepHours in 4.5..5.6 && metrics.cvvPercentage in 60.0..90.0)
        // The swinging VLF must yield at least two distinct vascular rhythm levels.
        assertTrue(data.vascularRhythmData!!.segments.map { it.level }.toSet().size >= 2)
        assertTrue(DataPointStorage.instanceForSleepMetrics.isDataFileExists() && CvvHrRepository.state.value.dailyPoints.isNotEmpty())
        s.waitFor("sleep record") { s.records().any { it.startsWith("Record_sleep_") } }
        // The record is stamped with the night's first beat, and the last stage ends with the session
        val stamp = s.records().first { it.startsWith("Record_sleep_") }.split("_").let { "${it[2]}_${it[3]}" }
        val utc = SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        assertEquals(night.first().date.time.toDouble(), utc.parse(stamp)!!.time.toDouble(), 60_000.0)
        assertEquals(data.hypnogramData!!.sessionEndTime, data.hypnogramData!!.stages.last().endTime)
        s.waitFor("hypnogram screen") {
            s.texts().containsAll(listOf("Hypnogram", "Deep", "REM", "Cardiovascular Variability, k\u00b7ms\u00b2"))
        }
        // The CVV chart must plot exactly one point per cardiovascular data point, and the HR
        // chart at least one.
        s.waitFor("CVV chart") { s.chartPoints(R.id.chart_sleep_cvv) == data.cardiovascularData!!.dataPoints.size && s.chartPoints(R.id.chart_sleep_hr) > 0 }
        s.tab(1)
        s.waitFor("metrics tab") { s.texts().containsAll(listOf("Total Sleep", "CVV %")) && SleepMetricsRepository.state.value.dailyPoints.isNotEmpty() }
        s.tab(2)
        s.waitFor("rhythms tab") { s.texts().containsAll(listOf("Rhythms", "Vascular\nRhythms", "Rhythm Plot")) }
        s.tab(0)

        val ios = s.menu("Export (iOS format)")
        assertEquals(night.size, ios.size)
        // Each iOS line is an index, seconds with three decimals and two integers, and the first
        // line's index is 0.
        assertTrue(ios[0], Regex("0 \\d+\\.\\d{3} \\d+ \\d+").matches(ios[0]))
        assertEquals(night.size, s.menu("Export (Android format)").size)
        assertEquals(night[0].rrInts!![0].toString(), s.menu("Export RR intervals")[0])

        // The data is cleared first, so the wait below can only pass on data the import produced.
        SleepAnalysisRepository.clearSleepAnalysisData()
        s.menu("Import from file")
        val pick = shadowOf(s.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val file = File(s.activity.cacheDir, "import.txt").apply { writeText(ios.joinToString("\n")) }
        // Returning RESULT_OK with the file's URI plays the user picking the written iOS export.
        shadowOf(s.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        s.waitFor("imported analysis", 120_000) { state.sleepAnalysisData?.hypnogramData != null && !state.isCalculating }
        // A round trip through the iOS format must give the same number of sleep stages.
        assertEquals(data.hypnogramData!!.stages.size, state.sleepAnalysisData!!.hypnogramData!!.stages.size)
    }
}
