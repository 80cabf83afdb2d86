/*
 * A started, unbound Android service that runs the app's recordings and keeps them alive as
 * foreground work. onStartCommand dispatches on the intent action. Each start action launches the
 * matching repository recording in serviceScope and then promotes the service to foreground with
 * an ongoing notification on the "BrainstemReflex" channel, which onCreate creates. The stop
 * actions cancel jobs, drop the foreground state, or both. isForeground records whether
 * startForeground succeeded, so stopForeground runs only when needed. onDestroy cancels every job,
 * unregisters MonitorService's Bluetooth receiver and disconnects and closes the current device.
 */
package com.telmetor.brainstem.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.telmetor.brainstem.R
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.screens.main.MainActivity
import com.telmetor.brainstem.screens.posturechange.TimerRepository
import com.telmetor.brainstem.screens.realtime.RealTimeRepository
import com.telmetor.brainstem.screens.rest.RestMetricsRepository
import com.telmetor.brainstem.screens.sleep.SleepRepository
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlin.random.Random

class ReflexService : Service() {

    /**
     * Picked once when the instance is constructed, so every notification from one service
     * instance shows the same line.
     */
    private val notificationText: String = listOf(
        "Still watching... even when you're not 👀",
        "Running silently like a ninja 🥷",
        "Keeping tabs while you catch zzz's 😴",
        "Recording in stealth mode 🕶️",
        "Monitoring... because someone has to 💪",
        "Working overtime so you don’t have to ⏱️",
        "Service alive and kickin’ 👟",
        "On guard 24/7. Yes, even now ⏳",
        "Doing the boring stuff so you can relax 🛌",
        "Reflexes engaged. You're covered 🔒",
        "No naps for us — we keep recording 🔄",
        "Like a loyal robot friend 🤖, always watching",
        "Trust us. We’ve got this 🔧"
    ).random()

    /**
     * Becomes true only after startForeground returns without throwing, and each stop path clears
     * it after stopForeground. A second start action therefore skips building the notification
     * again.
     */
    @set:JvmName("setIsForeground") // Service has its own setForeground(boolean)
    var isForeground = false

    /**
     * The SupervisorJob keeps one failing recording from cancelling its siblings or the scope.
     * Only its children are ever cancelled, so the scope can launch work for later start commands.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Binding is not supported, so clients drive the service only through start intents that carry
     * an action.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        Log.i("ReflexService", "onCreate")
        // The channel has to exist before startForeground posts a notification on it. The
        // companion flag makes repeated calls cheap.
        createNotificationChannel(this)
    }

    override fun onDestroy() {
        Log.i("ReflexService", "onDestroy")
        // Removes the ongoing notification before teardown if a stop action has not already done
        // so.
        if (isForeground) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            isForeground = false
            Log.w("ReflexService", "Service destroyed while potentially still foreground. Recording stopped implicitly.")
        }
        cancelAllJobs()

        // Release the Bluetooth receiver and the connected device
        val brainstemApplication = BrainstemApplication.getInstance()
        // The flag guard matters because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        if (MonitorService.receiverRegistered) {
            brainstemApplication.unregisterReceiver(MonitorService.bluetoothStateReceiver)
            MonitorService.receiverRegistered = false
        }
        Log.d("DeviceService", "dispose()")
        // The safe calls make this a no-op when no device is connected. The device is disconnected
        // before it is closed.
        DeviceService.currentDevice?.disconnect(true)
        DeviceService.currentDevice?.close()

        super.onDestroy() // Call super last
    }

    /**
     * This cancels jobs owned by the repositories and the wallet scope too, not only the jobs of
     * this service's own scope, which stays open for the next start command.
     */
    private fun cancelAllJobs() {
        serviceScope.coroutineContext.cancelChildren()
        TimerRepository.exerciseJob?.cancel()
        RestMetricsRepository.recordingJob?.cancel()
        // Unlike the service scope, this cancels the wallet scope itself, so any coroutine
        // launched later in that same scope is cancelled at once.
        WalletRepository.coroutineScope.value.cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("ReflexService", "onStartCommand: ${intent?.action}")
        // intent?.action is null both for a null intent and for an intent without an action;
        // either case reaches the null branch below.
        when (intent?.action) {
            "START_SERVICE" -> Log.i("ReflexService", "startService")

            "START_POSTURE_CHANGE", "START_SLEEP_RECORDING", "START_REST_RECORDING", "START_REALTIME_RECORDING" -> {
                Log.i("ReflexService", "Action requiring foreground: ${intent?.action}")

                // Start failures are reported instead of crashing the service
                when (intent?.action) {
                    "START_POSTURE_CHANGE" -> try {
                        TimerRepository.startPostureChangeExercise(serviceScope)
                    } catch (e: Exception) {
                        Log.e("TimerRepository", "startPostureChangeRecordingSafe(): exception: ${e.message}")
                        MessageDispatcher.showError("PostureChange Recording", "Failed to start: ${e.message}")
                    }
                    "START_SLEEP_RECORDING" -> try {
                        SleepRepository.startSleepRecording(serviceScope)
                    } catch (e: Exception) {
                        Log.e("SleepRepository", "startSleepRecordingSafe(): exception: ${e.message}")
                        MessageDispatcher.showError("Sleep Recording", "Failed to start: ${e.message}")
                    }
                    "START_REST_RECORDING" -> try {
                        RestMetricsRepository.startRestRecording(serviceScope)
                    } catch (e: Exception) {
                        Log.e("RestMetricsRepository", "startRestRecordingSafe(): exception: ${e.message}")
                        MessageDispatcher.showError("Rest Recording", "Failed to start: ${e.message}")
                    }
                    "START_REALTIME_RECORDING" -> try {
                        RealTimeRepository.startRealTimeRecording(serviceScope)
                    } catch (e: Exception) {
                        Log.e("RealTimeRepository", "startRealTimeRecordingSafe(): exception: ${e.message}")
                        MessageDispatcher.showError("RealTime Recording", "Failed to start: ${e.message}")
                    }
                }

                // When a recording is already running in the foreground, a second start action
                // only launches its job and reuses the existing notification.
                if (!isForeground) {
                    Log.i("ReflexService", "startForeground")
                    // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front on
                    // tap instead of stacking a new instance.
                    val notificationIntent = Intent(this, MainActivity::class.java).apply {
                        this.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                    val pendingIntentFlags =
                        PendingIntent.FLAG_IMMUTABLE // Explicitly immutable if no mutable parts
                    // From Android S on, a PendingIntent must declare its mutability, so
                    // FLAG_IMMUTABLE is required here. Request code 0 is the only one this service
                    // uses.
                    val pendingIntent = PendingIntent.getActivity(
                        this,
                        0,
                        notificationIntent, // This is for launching MainActivity via notification tap
                        pendingIntentFlags
                    )

                    // The channel id must match the one created in createNotificationChannel, or
                    // the notification has no channel to post to.
                    val builder = NotificationCompat.Builder(this, "BrainstemReflex").apply {
                        setContentTitle("Reflex Monitor Service")
                        setContentText(notificationText)
                        setSmallIcon(R.drawable.ic_status_bar_app_icon)
                        setContentIntent(pendingIntent)
                        setOngoing(true) // Make it non-dismissible
                        setAutoCancel(false)
                        setColor(Color.WHITE)
                        // Asks the system to show the notification immediately rather than after
                        // the delay it may apply to foreground notifications.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                            setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
                    }

                    val notification = builder.build()

                    // The service runs as a connected-device foreground service from Android Q on
                    val foregroundServiceTypes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
                    } else {
                        0
                    }

                    // Notification id 1 is fixed. It is only posted while not already in the
                    // foreground, so there is at most one such notification at a time.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            startForeground(1, notification, foregroundServiceTypes)
                        } else {
                            startForeground(1, notification)
                        }
                        isForeground = true
                    } catch (e: Exception) {
                        // On failure, cancelAllJobs tears down the recording just started. It also
                        // stops any other repository and wallet jobs, and the service stays in the
                        // background.
                        Log.e("ReflexService", "Error starting foreground service", e)
                        isForeground = false
                        cancelAllJobs() // Attempt to clean up jobs started above
                    }
                }
            }

            "STOP_RECORDING" -> {
                // Ends all recordings and drops the notification, but the service keeps running
                // until STOP_SERVICE or the system stops it.
                cancelAllJobs()
                if (isForeground) {
                    Log.i("ReflexService", "Stopping foreground state due to STOP_RECORDING")
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    isForeground = false
                }
            }

            "STOP_SERVICE_FOREGROUND" -> {
                // This action is meant to only alter the foreground state of the notification,
                // leaving the service running in the background.
                Log.i("ReflexService", "Received command to stop foreground state.")
                // No jobs are cancelled here, so running recordings continue without foreground
                // status.
                if (isForeground) {
                    Log.i("ReflexService", "Calling stopForeground(STOP_FOREGROUND_REMOVE)")
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    isForeground = false
                } else {
                    Log.w("ReflexService", "Received STOP_SERVICE_FOREGROUND but service wasn't in foreground state.")
                }
            }
            "STOP_SERVICE" -> {
                Log.i("ReflexService", "stopService - start")
                cancelAllJobs()
                if (isForeground) {
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    isForeground = false
                }
                // stopSelf leads to onDestroy, which cancels the jobs a second time and releases
                // the receiver and the device. Its foreground block is skipped because
                // isForeground is already false.
                stopSelf() // Stop the service itself
                Log.i("ReflexService", "stopService - done")
            }
            null -> {
                Log.w("ReflexService", "onStartCommand received null intent action.")
            }
            else -> {
                Log.w("ReflexService", "onStartCommand received unknown action: ${intent?.action}")
            }
        }
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed until a new start command arrives.
        return START_NOT_STICKY
    }

    companion object {
        /**
         * A process-wide flag; once it is set, later calls skip building the channel.
         */
        private val channelCreated = AtomicBoolean(false)
        fun createNotificationChannel(context: Context) {
            if(!channelCreated.get()) {
                // IMPORTANCE_LOW posts silently, and badge, lights and vibration are also turned
                // off so the ongoing notification stays unobtrusive.
                val channel = NotificationChannel(
                    "BrainstemReflex",
                    "Reflex Monitor",
                    NotificationManager.IMPORTANCE_LOW,
                ).apply {
                    description = "Shows when Reflex heart rate recording is active"
                    setShowBadge(false)
                    enableLights(false)
                    enableVibration(false)
                }
                val notificationManager = context.getSystemService(NotificationManager::class.java)
                notificationManager.createNotificationChannel(channel)
                // Set only after createNotificationChannel returns, so if creation throws, the
                // flag stays false and the next call tries again.
                channelCreated.set(true)
            }
        }
    }
}
