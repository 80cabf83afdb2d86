/*
 * Small independent helpers: throttled callbacks, text formatting in Locale.US, main-thread
 * checks, vibration, toasts, and a job-completion hook. The hook tells ReflexService to leave the
 * foreground state, reports how the job ended, and then marks the caller's AtomicBoolean as
 * stopped. The other helpers share no state.
 */
package com.telmetor.brainstem.common

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import android.widget.Toast
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.services.ReflexService
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.absoluteValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

val ZERO = 0
/**
 * The Date year is counted from 1900 and the month is zero-based. This gives midnight on January
 * 1, 2000 in the default time zone, as epoch millis.
 */
val START_OF_2000_MILLIS = Date(2000 - 1900, 0, 1).time

/**
 * Each returned lambda keeps its own last time. A call runs only if at least 3000 ms have passed
 * since the last call that ran; other calls are dropped, not delayed. Calls at 10000, 11000 and
 * 13000 ms therefore run, drop, run.
 */
fun debounce(action: () -> Unit): () -> Unit {
    var last = 0L
    val interval = 3000L // 3 seconds

    return {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= interval) {
            last = now
            action()
        }
    }
}
/**
 * Zero parts are left out, so 3725 gives "1h 2m 5s" and 3600 gives "1h".
 */
fun formatDuration(totalSeconds: Int): String {
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60

    return buildList {
        if (hours > 0) add("${hours}h")
        if (minutes > 0) add("${minutes}m")
        // The isEmpty check makes an input of 0 give "0s" rather than an empty string.
        if (seconds > 0 || isEmpty()) add("${seconds}s")
    }.joinToString(" ")
}

/**
 * Threads without a Looper get null, so they return false.
 */
fun isOnMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

/**
 * The handler runs once, when the job finishes, on whatever thread completes it.
 */
fun setInvokeOnCompletionWithServiceStopping(tag: String, job: Job, stopped: AtomicBoolean) {
    job.invokeOnCompletion { throwable ->
        Log.i(tag, "invokeOnCompletion executing. Cause: $throwable")
        // Ask the service to leave the foreground state
        val applicationContext = BrainstemApplication.getInstance().applicationContext
        val intent = Intent(applicationContext, ReflexService::class.java)
        intent.action = "STOP_SERVICE_FOREGROUND"
        Log.i("ReflexService", "Sending command to stop foreground state: STOP_SERVICE_FOREGROUND")
        // Failures here are caught and logged, so the alert and the stopped flag are still
        // handled.
        try {
            applicationContext.startForegroundService(intent)
        } catch (e: Exception) {
            Log.e("ReflexService", "Error sending command to ReflexService", e)
        }
        val shouldShowAlert: Boolean
        val alertMessage: String

        // Only a normal completion (null) skips the alert. Cancellation and errors both log a
        // warning and show an alert.
        when (throwable) {
            null -> {
                alertMessage = "Exercise job completed successfully."
                shouldShowAlert = false
            }
            is CancellationException -> {
                alertMessage = "Exercise job was cancelled: $throwable"
                shouldShowAlert = true
            }
            else -> {
                alertMessage = "Exercise job completed with error: $throwable"
                shouldShowAlert = true
            }
        }
        if (shouldShowAlert) {
            Log.w(tag, alertMessage)
            MessageDispatcher.showAlert("Reflex Service is completed", alertMessage)
        } else {
            Log.d(tag, alertMessage)
        }
        // This is set last, so the flag becomes true only after the stop intent and the alert were
        // attempted. It ends true whatever the outcome.
        if (!stopped.get()) {
            Log.d(tag, "Setting stopped = true in invokeOnCompletion")
            stopped.set(true)
        }
        Log.i(tag, "invokeOnCompletion finished.")
    }
}

/**
 * withContext(Main) lets background coroutines show a toast. The delay suspends without blocking
 * the main thread, and cancelling during the delay means no toast is shown.
 */
suspend fun showToastSafely(context: Context, message: String, length: Int = Toast.LENGTH_SHORT, delayMillis: Long = 0L) {
    withContext(Dispatchers.Main) {
        if (delayMillis > 0) delay(delayMillis)
        Toast.makeText(context, message, length).show()
    }
}
fun Double.format(decimal: Int, sign: Boolean = true): String = String.format(Locale.US, "%.${decimal}f", this).let {
    // When sign is true, a leading minus is dropped only if |x| < 1e-10 and no digit 1–9 appears.
    // So -1e-12 with 2 decimals gives "0.00", while -0.001 keeps "-0.00".
    if (this.absoluteValue < 1e-10 && sign == true && it.none { c -> c in '1'..'9' }) it.removePrefix("-") else it
}

/**
 * API 31 and later use VibratorManager's default vibrator; older versions use VIBRATOR_SERVICE.
 * createOneShot needs milli to be positive, and devices without a vibrator do nothing.
 */
fun vibrate(context: Context, milli: Long) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
        val vibrator = vibratorManager.defaultVibrator
        if (vibrator.hasVibrator()) {
            val vibrationEffect = VibrationEffect.createOneShot(milli, VibrationEffect.DEFAULT_AMPLITUDE)
            vibrator.vibrate(vibrationEffect)
        }
    } else {
        val legacyVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (legacyVibrator.hasVibrator()) {
            val vibrationEffect = VibrationEffect.createOneShot(milli, VibrationEffect.DEFAULT_AMPLITUDE)
            legacyVibrator.vibrate(vibrationEffect)
        }
    }
}

/**
 * The amount with the given number of decimals, e.g. (2, 1.5) gives "1.50".
 */
fun formatOneDecimal(decimals: Int = 1, amount: Double): String = String.format(Locale.US, "%.${decimals}f", amount)
