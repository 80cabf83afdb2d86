/*
 * Writes records through uploadRecord with sharing off and on. It checks the alert messages, the
 * outbox, uploaded and deleted folders under the device service's files directory, the upload
 * items, and the wallet's last upload id. The second test drives the upload manager screen to
 * upload one outbox record and delete the other.
 */
package com.telmetor.brainstem.screens.share_upload

import com.telmetor.brainstem.R
import com.telmetor.brainstem.alerts
import com.telmetor.brainstem.common.algo.MeasureSegment
import com.telmetor.brainstem.common.algo.OrderedDictionaryT
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.common.model.Device
import com.telmetor.brainstem.runLooper
import com.telmetor.brainstem.screens.common.devicefragment.DeviceRepository
import com.telmetor.brainstem.screens.common.devicefragment.DeviceSelector
import com.telmetor.brainstem.screens.share.BackendRule
import com.telmetor.brainstem.click
import com.telmetor.brainstem.screens.share.launchApp
import com.telmetor.brainstem.screens.share.onlineWithNewWallet
import com.telmetor.brainstem.screens.share.open
import com.telmetor.brainstem.texts
import com.telmetor.brainstem.waitUntil
import com.telmetor.brainstem.screens.share_metadata.MetaDataProps
import com.telmetor.brainstem.screens.share_metadata.MetaDataRepository
import com.telmetor.brainstem.services.DeviceService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    @get:Rule val backend = BackendRule()

    /** Two RR entries [minutes] apart from [sensor] ("H10-ABC123" by default). */
    private fun segment(start: Long, minutes: Int, sensor: Pair<String, String> = "H10" to "ABC123") =
        MeasureSegment(0, OrderedDictionaryT<Long, ShortArray>().apply {
            // Each time goes into both the key list and the map, which the ordered dictionary
            // keeps apart. The second time lies minutes × 60,000 ms after start, so 90 minutes
            // gives 5,400,000 ms and the "1 hour 30 minutes" asserted below.
            for (t in listOf(start, start + minutes * 60_000L)) { keys += t; map[t] = shortArrayOf(60, 1000) }
        }, start, sensor)

    private fun dir(name: String) = File(DeviceService.getFilesDir(), name)
    /**
     * Takes the latest alert; last throws if none has been shown.
     */
    private fun lastMessage() = alerts().last()

    @Test
    fun recordingIsWrittenToTheOutboxAndUploadedWhenSharingIsOn() {
        onlineWithNewWallet(sharing = false)
        launchApp()
        // With sharing off the record is kept in the outbox, and the alert says sharing is
        // disabled.
        runBlocking { uploadRecord("rest", segment(1_700_000_000_000L, 90), mapOf("rmssd" to 42.0)) }
        runLooper(200)
        assertTrue(lastMessage(), lastMessage().startsWith("Data sharing is disabled"))
        // single fails unless exactly one file was written.
        val name = dir("outbox").list()!!.single()
        val item = getUploadItems().single()
        assertEquals(listOf(name, "Rest recording", "1 hour 30 minutes", "H10-ABC123"),
            listOf(item.fileName, item.activityName, item.duration, item.device))

        // Sharing is turned on through the cached props only, without saving them.
        MetaDataRepository.cachedProps = MetaDataProps(isShareDataEnabled = true)
        runBlocking { uploadRecord("rest", segment(1_700_000_000_000L, 90), null) }
        runLooper(200)
        // The same segment, now shared, leaves the outbox empty, the first call's file name under
        // uploaded, and an upload file id on the wallet.
        assertEquals("Rest recording: Upload was successful", lastMessage())
        assertEquals(0, dir("outbox").list()!!.size)
        assertTrue(dir("uploaded").resolve(name).exists())
        assertTrue(WalletRepository.getCachedWallet().lastUploadFileId.isNotEmpty())
    }

    @Test
    fun uploadManagerListsTheOutboxAndUploadsOrDeletesOneRecord() {
        onlineWithNewWallet(sharing = false)
        val activity = launchApp()
        // The sensor picked in the device strip names the records, as the screens' repositories take it
        DeviceSelector(activity.deviceFragment)(Device("Polar H10 1A2B3C4D", "AA:BB:CC:DD:EE:FF", available = true))
        // Both records are written while sharing is off, so both stay in the outbox for the
        // manager to list once sharing is turned on.
        runBlocking {
            uploadRecord("rest", segment(1_700_000_000_000L, 5, DeviceRepository.splitDeviceName(null)), null)
            uploadRecord("sleep", segment(1_700_100_000_000L, 480, DeviceRepository.splitDeviceName(null)), null)
        }
        MetaDataRepository.cachedProps = MetaDataProps(isShareDataEnabled = true)
        activity.open(R.id.navigation_upload)
        // The 480-minute sleep segment is listed with its sensor name and "8 hours".
        assertTrue(activity.texts().containsAll(listOf("Rest recording", "Sleep recording", "Polar-H10, 8 hours")))

        activity.click("Rest recording")
        activity.click("Upload selected recording")
        waitUntil { dir("uploaded").list()?.size == 1 && !activity.texts().contains("Rest recording") }
        assertEquals("Upload Manager: Rest recording upload succeed", lastMessage())
        assertEquals(1, dir("uploaded").list()!!.size)
        assertFalse(activity.texts().contains("Rest recording"))

        val sleep = dir("outbox").list()!!.single()
        activity.click("Sleep recording")
        activity.click("Delete selected recording")
        waitUntil { activity.texts().contains("No recordings to upload") }
        assertEquals(0, dir("outbox").list()!!.size)
        // Deleting moves the file, under the same name, from the outbox to deleted.
        assertEquals(listOf(sleep), dir("deleted").list()!!.toList())
        assertTrue(activity.texts().contains("No recordings to upload"))
    }
}
