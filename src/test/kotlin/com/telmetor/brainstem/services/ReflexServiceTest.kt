/*
 * Drives one ReflexService through start, stop and a second start, using intent actions. The first
 * start must put the service in the foreground with an ongoing notification on the BrainstemReflex
 * channel, and that channel must also be registered with NotificationManager. Stop must end the
 * foreground state. The later rest start must leave RestMetricsRepository with a job that is not
 * cancelled.
 */
package com.telmetor.brainstem.services

import android.app.NotificationManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.telmetor.brainstem.screens.rest.RestMetricsRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReflexServiceTest {
    @Test
    fun startActionKeepsRecordingInTheForegroundUntilStopRecording() {
        // Each startCommand passes flags 0 and the next start id (1, 2, then 3) to the same
        // created service.
        val controller = Robolectric.buildService(ReflexService::class.java, Intent("START_REALTIME_RECORDING")).create().startCommand(0, 1)
        val service = controller.get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("BrainstemReflex", notification.channelId)
        assertNotNull(ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(NotificationManager::class.java).getNotificationChannel("BrainstemReflex"))
        assertTrue(notification.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        controller.withIntent(Intent("STOP_RECORDING")).startCommand(0, 2)
        assertTrue(shadowOf(service).isForegroundStopped)
        // The same service runs the next recording
        controller.withIntent(Intent("START_REST_RECORDING")).startCommand(0, 3)
        assertFalse(RestMetricsRepository.recordingJob!!.isCancelled)
    }
}
