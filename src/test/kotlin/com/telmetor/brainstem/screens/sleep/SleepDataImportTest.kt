/*
 * Checks that importing a night of beat lines, from a text file or from a zip entry under a
 * folder, keeps the three parseable lines and skips the one with a non-numeric heart rate. Both
 * files hold the same text, so they must give identical points.
 */
package com.telmetor.brainstem.screens.sleep

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.TimeZone
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class SleepDataImportTest {
    @Test
    fun importSkipsAMalformedLineInTextAndZipFiles() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Each line holds an index, seconds, a heart rate and RR values. The asserts expect the -5
        // on the third line to be dropped, and the fourth line, which has no RR values, to give
        // null.
        val text = "0 731000000.000 62 968 955\n1 731000001.000 x6 900\n2 731000002.500 63 940 -5\n3 731000003.000 64\n"
        val txt = File(context.filesDir, "night.txt").apply { writeText(text) }
        val zip = File(context.filesDir, "night.zip")
        ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("a/night.txt")); it.write(text.toByteArray()) }
        for (file in listOf(txt, zip)) {
            val points = runBlocking { SleepDataImportUtils.importFileData(context, Uri.fromFile(file)) }
            // Expected epoch ms is (seconds + 978307200) × 1000 less the default zone's raw
            // offset, so 731000002.500 maps to base + 2500.
            val base = (731000000L + 978307200L) * 1000 - TimeZone.getDefault().rawOffset
            assertEquals(listOf(base, base + 2500, base + 3000), points.map { it.date.time })
            assertEquals(listOf<Short>(62, 63, 64), points.map { it.hr })
            assertEquals(listOf<Short>(968, 955), points[0].rrInts!!.toList())
            assertEquals(listOf<Short>(940), points[1].rrInts!!.toList())
            assertNull(points[2].rrInts)
        }
    }
}
