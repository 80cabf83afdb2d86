/*
 * Runs a five-minute posture change exercise as one coroutine and publishes its progress through a
 * shared state flow that the timer screen observes. Each second the loops read a monotonic timer
 * and pass the elapsed seconds to updateElapsed. At four minutes the phone vibrates and plays an
 * alarm. A shared stop flag lets a new start, a device disconnect or the end of the run break both
 * loops. After a full run, heart rate recording stops, a score is computed from the last three
 * minutes of heart rate, prepended to the posture chart, saved and uploaded.
 */
package com.telmetor.brainstem.screens.posturechange

import android.media.RingtoneManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.common.MonoTimer
import com.telmetor.brainstem.common.algo.MeasureSegment
import com.telmetor.brainstem.common.algo.OrderedDictionaryT
import com.telmetor.brainstem.common.algo.collectHBRRIntervalsToList
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.common.setInvokeOnCompletionWithServiceStopping
import com.telmetor.brainstem.common.vibrate
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPoint1
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage
import com.telmetor.brainstem.screens.common.devicefragment.DeviceRepository
import com.telmetor.brainstem.screens.common.devicefragment.stopHeartRateRecordingProgrammatically
import com.telmetor.brainstem.screens.share_upload.uploadRecord
import com.telmetor.brainstem.services.DeviceService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

object TimerRepository {
    private const val TAG = "TimerRepository"

    /**
     * Used for startTime; Locale.US keeps digits and separators fixed on any device locale, and
     * format accepts the Long millisecond value as a Number.
     */
    val timestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)


    /**
     * Initial text matches the reset done at each start: a two-minute warm-up countdown and a
     * three-minute exercise.
     */
    val mutableUiState = MutableStateFlow(
        TimerUiState(
        startTime = "",
        warmUpTime = "2:00",
        elapsedTime = "0:00",
        remainingTime = "3:00",
        message = ""
    ))

    val uiState: StateFlow<TimerUiState> = mutableUiState.asStateFlow()
    /**
     * Both loops check this flag once per second; it is set by a restart, a device disconnect and
     * the end of the run, and is also handed to setInvokeOnCompletionWithServiceStopping.
     */
    val stopRequested = AtomicBoolean(false)
    /**
     * Main-looper handler, created lazily on the first alarm, so the ringtone is stopped three
     * seconds later even after the coroutine has moved on.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    var exerciseJob  : Job? = null

    /**
     * For example, 75 gives "1:15" and 5 gives "0:05".
     */
    private fun formatSeconds(sec: Int): String {
        // Humanize format: minutes:2digitsSeconds
        val minutes = sec / 60
        val seconds = sec % 60
        return "$minutes:${"%02d".format(Locale.US, seconds)}"

    }

    private fun setMessage(message: String) {
        mutableUiState.update { currentState ->
            currentState.copy(message = message)
        }
    }


    /**
     * A running job is cancelled and flagged before the new one starts; the new coroutine clears
     * the flag only once it actually begins running.
     */
    fun startPostureChangeExercise(scope: CoroutineScope) {
        Log.d(TAG, "startPostureChangeExercise(): Starting exercise job is active? ${exerciseJob?.isActive}")
        if (exerciseJob?.isActive == true) {
            exerciseJob?.cancel()
            stopRequested.set(true)
        }

        val job = scope.launch {
            mutableUiState.update { currentState ->
                currentState.copy(
                    startTime = timestampFormat.format(System.currentTimeMillis()),
                    warmUpTime = "2:00",
                    elapsedTime = "0:00",
                    remainingTime = "3:00",
                    message = ""
                )
            }
            // 300 seconds in total: 120 of warm-up plus 180 of exercise.
            val recordDuration = 5 * 60
            stopRequested.set(false)
            MessageDispatcher.showNotification("Posture Change Exercise", "Exercise started")
            val monoTimer = MonoTimer()
            var secondsPassed = monoTimer.elapsedSeconds()
            // Signal the user after four minutes
            while (secondsPassed < 4 * 60) {
                if (stopRequested.get()) {
                    break
                }
                Log.d(TAG, "startPostureChangeExercise(): secondsPassed=$secondsPassed")
                updateElapsed(secondsPassed)

                // Stop the routine if the device is no longer recording
                if (!DeviceService.isDeviceConnected()) {
                    Log.w(TAG, "startPostureChangeRecording(): Device is not recording already - stop the routine!!!")
                    stopRequested.set(true)
                    break
                }
                delay(1_000)
                secondsPassed = monoTimer.elapsedSeconds()
            }

            // Runs only when the first loop reached 240 seconds without any stop.
            if (!stopRequested.get()) {
                val applicationContext = BrainstemApplication.getInstance().applicationContext
                vibrate(applicationContext, 300L)
                // Play the default alarm sound for three seconds
                val defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                if (defaultUri == null) {
                    Log.w("SoundUtil", "No default ringtone found.")
                } else {
                    val ringtone = RingtoneManager.getRingtone(applicationContext, defaultUri)
                    if (ringtone == null) {
                        Log.w("SoundUtil", "Could not get ringtone instance.")
                    } else {
                        ringtone.play()
                        handler.postDelayed({ ringtone.stop() }, 3000L)
                    }
                }
            }

            // This second phase has no device connection check; only the flag or reaching 300
            // seconds ends it.
            while (secondsPassed < recordDuration) {
                if (stopRequested.get()) {
                    break
                }
                updateElapsed(secondsPassed)
                Log.d(TAG, "startPostureChangeExercise(): secondsPassed=$secondsPassed")
                delay(1_000)
                secondsPassed = monoTimer.elapsedSeconds()
            }

            // A full run forces the final display, because the last updateElapsed call saw a value
            // below 300; otherwise the note is appended to whatever remaining time was last shown.
            if (secondsPassed >= recordDuration) {
                mutableUiState.update { currentState ->
                    currentState.copy(
                        warmUpTime = "0:00",
                        elapsedTime = "3:00",
                        remainingTime = "0:00");
                }
            } else {
                mutableUiState.update { currentState ->
                    currentState.copy(
                        remainingTime = "${currentState.remainingTime} Stopped too soon!"
                    )
                }
            }

            MessageDispatcher.showNotification("Posture Change Exercise", "Exercise stopped")
            // Record ended, stop HR data collection
            stopHeartRateRecordingProgrammatically()


            Log.d(TAG, "startPostureChangeExercise(): setting stopped flag to true: secondsPassed=$secondsPassed, total=$recordDuration")
            // Set before the results are computed, so the loops of this run cannot continue and a
            // later start sees the previous run as finished.
            stopRequested.set(true)

            // Check if the required number of seconds has passed
            if (secondsPassed >= recordDuration) {
                // Calculate the results
                val endDate = Date()

                Log.d(TAG, "calculatePostureChangeResults(): Calculating results")

                // Takes the last 180 seconds, which is the exercise part after warm-up, and splits
                // it at one minute before the end into a 120-second baseline and the final minute.
                val startDate = Date(endDate.time - 180_000)
                val oneMinuteAgo = Date(endDate.time - 60_000)

                // Get the heart rate data from the service
                val heartDataPoints: List<HeartRatePoint> = collectPostureChangeHrData(startDate, endDate)
                Log.d(TAG, "calculatePostureChangeResults(): Received ${heartDataPoints.size} heart rate points")

                // Average the heart rate before the last minute and take its maximum within the last minute
                val lastMeasureHrData = heartDataPoints.filter { it.date.before(oneMinuteAgo) }.map { it.hr }
                val rhythmicMeasureHrData = heartDataPoints.filter { it.date.after(oneMinuteAgo) }.map { it.hr }

                // Requires at least 40 baseline points and 20 final-minute points; for example, an
                // average of 72.4 and a maximum of 95 give a score of 22, because toInt truncates.
                if (lastMeasureHrData.size >= 40 && rhythmicMeasureHrData.size >= 20) {
                    val average = lastMeasureHrData.average()
                    val maximum = rhythmicMeasureHrData.max()
                    val score = (maximum - average).toInt() // Calculate the score as the difference between the maximum and the average
                    Log.d(TAG, "calculatePostureChangeResults(): Score: $score")
                    setMessage(" Score $score")

                    val dp = DataPoint1("", endDate, score.toFloat())
                    // The new point goes to the front of the daily list, the chart switches to the
                    // daily view, and the whole list is saved.
                    ChartRepository.mutableState.update { currentValue ->
                        val updatedDailyPoints = listOf(currentValue.renderPointWithLabel(dp)) + currentValue.dailyPoints
                        val newValue = currentValue.copy(
                            dailyPoints = updatedDailyPoints,
                            isMonthlySelected = false
                        )
                        DataPointStorage.instanceForPosture.saveDataPoints(updatedDailyPoints)
                        newValue
                    }

                    // Put together and upload the measurements
                    val heartTimePoints: OrderedDictionaryT<Long, ShortArray> = collectHBRRIntervalsToList(endDate)
                    Log.d(TAG, "calculatePostureChangeScore: Received ${heartTimePoints.map.size} heart rate time points")
                    // The segment's startTime is the start of the three-minute window, not the
                    // start of the warm-up.
                    val measurements = MeasureSegment(
                        series = heartTimePoints,
                        startTime = startDate.time,
                        deviceName = DeviceRepository.splitDeviceName(null),
                    )

                    uploadRecord(
                        "posture",
                        measurements,
                        mapOf("postureScore" to score)
                        )
                } else {
                    Log.d(TAG, "calculatePostureChangeResults(): Not enough data to calculate results")
                    // Shows both counts, for example "Few points: 35+18".
                    setMessage("Few points: ${lastMeasureHrData.size}+${rhythmicMeasureHrData.size}")
                }
            } else {
                Log.d(TAG, "startPostureChangeExercise(): Stopped before the end of the exercise")
                MessageDispatcher.showMessage("Posture Change Exercise", "Stopped before the end of the exercise")
            }
        }
        exerciseJob = job
        setInvokeOnCompletionWithServiceStopping(TAG, job, stopRequested)
    }

    /**
     * Keeps points strictly between the two dates. If read never calls its block, the result stays
     * null and an empty list is returned.
     */
    private fun collectPostureChangeHrData(startDate: Date, endDate: Date): List<HeartRatePoint> {
        var result: List<HeartRatePoint>? = null
        DeviceService.getHeartDataPoints().read { points: List<HeartRatePoint> ->
            result = points
                .filter { it.date.after(startDate) && it.date.before(endDate) }
                .map { it.copy(date = it.date, hr = it.hr) }
                .toList()
        }
        return result ?: emptyList()
    }



    /**
     * For example, at 45 seconds warm-up shows "1:15". At 150 seconds warm-up shows "0:00",
     * elapsed shows "0:30", remaining shows "2:30" and the message is cleared.
     */
    private fun updateElapsed(secondsPassed: Int) {
        // Calculate timer states
        val warmUpSeconds = (2 * 60) - secondsPassed
        val exerciseSeconds = secondsPassed - (2 * 60)
        val totalDuration = 5 * 60
        val remainingSeconds = totalDuration - secondsPassed

        mutableUiState.update { currentState ->
            when {
                secondsPassed < (2 * 60) -> currentState.copy(
                    warmUpTime = formatSeconds(warmUpSeconds)
                )
                else -> currentState.copy(
                    warmUpTime = "0:00",
                    elapsedTime = formatSeconds(exerciseSeconds),
                    remainingTime = formatSeconds(remainingSeconds),
                    message = ""
                )

            }
        }
    }



}
