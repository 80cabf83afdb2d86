/*
 * Checks that MessageDispatcher.showOrNotify shows an alert dialog titled with its first argument
 * while MainActivity is resumed. Once the activity is paused, it must instead post a notification
 * on the BrainstemReflex channel, with the second argument as its text.
 */
package com.telmetor.brainstem.screens.common

import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import com.telmetor.brainstem.runLooper
import com.telmetor.brainstem.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MessageDispatcherTest {
    @Test
    fun alertIsADialogWhileTheActivityIsResumedElseANotification() {
        val manager = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(NotificationManager::class.java))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        MessageDispatcher.showOrNotify("Sensor", "Battery low")
        // The dialog is looked for only after the main looper has run.
        runLooper(100)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Sensor", shadowOf(dialog).title.toString())
        assertEquals(0, manager.allNotifications.size)
        controller.pause()
        MessageDispatcher.showOrNotify("Sensor", "Link lost")
        // The notification is read without running the looper, so the test expects it to be posted
        // synchronously; single also requires exactly one.
        val notification = manager.allNotifications.single()
        assertEquals("BrainstemReflex", notification.channelId)
        assertEquals("Link lost", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
