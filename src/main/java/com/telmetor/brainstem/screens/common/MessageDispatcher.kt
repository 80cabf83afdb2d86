/*
 * Sends user-facing messages either as a dialog on the activity in activityReference or as a
 * notification that opens MainActivity. showOrNotify picks one of these, showAndNotify does both,
 * and the alias methods lead into them. throttledShow skips repeats of the same message within a
 * set time.
 */
package com.telmetor.brainstem.screens.common

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import app.dialogs.AlertMessageRunnable
import com.telmetor.brainstem.R
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.screens.main.MainActivity
import com.telmetor.brainstem.services.ReflexService
import java.lang.ref.WeakReference
import java.util.ArrayList

object MessageDispatcher {
    private val queuedMessages: MutableList<String> = ArrayList()
    /**
     * A weak reference, so a finished activity can be collected; once it is null or cleared,
     * messages go to notifications.
     */
    var activityReference: WeakReference<Activity?>? = null

    fun showOrNotify(title: String, message: String) {
        val activity = activityReference?.get()
        if (activity != null) {
            // Dialogs must be shown on the UI thread; showAndNotify passes 0 where this passes 1.
            activity.runOnUiThread(
                AlertMessageRunnable(
                    activity,
                    title,
                    message,
                    1
                )
            )
        } else {
            postNotification(title, message)
        }
    }
    fun showAndNotify(title: String, message: String) {
        val activity = activityReference?.get()
        if (activity != null) {
            activity.runOnUiThread(
                AlertMessageRunnable(
                    activity,
                    title,
                    message,
                    0
                )
            )
        }
        // Posted even when a dialog was also shown.
        postNotification(title, message)
    }
    fun postNotification(title: String, message: String, importance: Int = NotificationCompat.PRIORITY_DEFAULT, ongoing: Boolean = false, cancelable: Boolean = true) {
        val mContext = BrainstemApplication.getInstance().applicationContext
        val notificationManager = mContext.getSystemService(NotificationManager::class.java)
        ReflexService.createNotificationChannel(mContext)
        val mainIntent = Intent(mContext, MainActivity::class.java)
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK
        // replaces the existing task on tap.
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val activity = android.app.PendingIntent.getActivity(
            mContext, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notificationBuilder = NotificationCompat.Builder(mContext, "BrainstemReflex")

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_name)
        notificationBuilder.setContentTitle(title)
        notificationBuilder.setContentText(message)
        notificationBuilder.priority = importance
        notificationBuilder.setContentIntent(activity)
        notificationBuilder.setOngoing(ongoing)
        notificationBuilder.setAutoCancel(cancelable)
        val notification = notificationBuilder.build()

        // Pre-increment gives the first notification id 101, and each later one a new id, so posts
        // do not replace each other.
        notificationManager.notify(++notificationId, notification)
    }
    var notificationId: Int = 100

    // The names other callers use; each is a dialog while an activity is resumed, else a notification.
    fun show(title: String, message: String) = showOrNotify(title, message)
    fun showMessage(title: String, message: String) = showOrNotify(title, message)
    fun showDialog(title: String, message: String) = showOrNotify(title, message)
    fun showAlert(title: String, message: String) = showOrNotify(title, message)
    fun showError(title: String, message: String) = showOrNotify(title, message)
    fun showInfo(title: String, message: String) = showOrNotify(title, message)
    fun error(title: String, message: String) = showOrNotify(title, message)
    fun postError(title: String, message: String) = showOrNotify(title, message)
    fun dispatch(title: String, message: String) = showOrNotify(title, message)
    fun dispatchMessage(title: String, message: String) = showOrNotify(title, message)
    fun showNotification(title: String, message: String) = postNotification(title, message)

    /**
     * Keyed by title, newline, message; holds the elapsedRealtime of the last show and keeps one
     * entry per distinct message.
     */
    private val lastShown = HashMap<String, Long>()

    /**
     * Like showOrNotify, but the same title and message are shown at most once in
     * minIntervalMinutes.
     */
    fun throttledShow(title: String, message: String, minIntervalMinutes: Int) {
        // Monotonic time that also counts sleep, so changes to the wall clock do not affect
        // throttling.
        val now = SystemClock.elapsedRealtime()
        val key = "$title\n$message"
        synchronized(lastShown) {
            val last = lastShown[key]
            // With 5 minutes the window is 300000 ms, so a repeat 200000 ms later returns early;
            // an interval of 0 or less never blocks.
            if (last != null && now - last < minIntervalMinutes * 60_000L) return
            lastShown[key] = now
        }
        // Called after the lock is released, so the lock is not held while the message is shown.
        showOrNotify(title, message)
    }
}
