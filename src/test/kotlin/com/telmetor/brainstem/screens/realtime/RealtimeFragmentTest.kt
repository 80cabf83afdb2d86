/*
 * Starts a live recording on the realtime screen and checks the heart-rate figures, zone table and
 * chart. It then checks the ECG tab through the fragment's two view models, lets the recording run
 * past two minutes and stops it, expecting a record file named after the sensor.
 */
package com.telmetor.brainstem.screens.realtime

import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.tabs.TabLayout
import com.telmetor.brainstem.R
import com.telmetor.brainstem.screens.HealthScreen
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RealtimeFragmentTest {
    @Test
    fun liveHeartRateZonesAndEcgTabThenTheRecordIsKeptAfterTwoMinutes() {
        val s = HealthScreen(R.id.realtime)
        s.connect()
        s.record()
        val fragment = (s.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as RealtimeFragment
        s.waitFor("live heart rate") { fragment.heartRateViewModel.uiState.value.let { it.averHeartRate in 60..75 && it.recDuration.inWholeSeconds > 0 } }
        // A rate held between 60 and 75 lies wholly inside the 60-99 band, so that zone is
        // expected to show 100%.
        s.waitFor("stats and zones") {
            s.texts().containsAll(listOf("Average HR", "Length of Recording", "Time in Heart Rate Zones", "Zone2", "60-99", "100%"))
        }
        s.waitFor("heart rate chart") { s.chartPoints(R.id.chart_fragment) > 0 }
        s.activity.findViewById<TabLayout>(R.id.realtime_tab_layout).getTabAt(1)!!.select()
        s.waitFor("ECG tab") {
            s.texts().containsAll(listOf("Heart Rhythm", "Rhythm Plot")) && fragment.ecgViewModel.uiState.value.points.isNotEmpty()
        }
        // 125 is past the two minutes in the test name; the second record() call ends the
        // recording so the file is written.
        s.pass(125)
        s.record()
        s.waitFor("normal record of the sensor") { s.records().any { it.startsWith("Record_normal_") && it.endsWith("_Polar_H10.json.zip") } }
    }
}
