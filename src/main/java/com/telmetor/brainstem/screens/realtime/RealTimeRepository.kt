/*
 * Runs one recording coroutine per call. It checks once a second until the shared stop flag is
 * set, the device disconnects or the 12-hour limit passes. If the limit ends the loop, the
 * coroutine stops the heart rate recording itself. If the flag or a disconnect ends it, the
 * coroutine only shows a "stopped" message. Sessions of 120 seconds or more have their heart rate
 * and RR intervals collected up to the end time and uploaded as a MeasureSegment. Shorter sessions
 * are discarded with an error message. The stop flag is shared by outside callers, the loop and
 * the completion handler registered after launch.
 */
package com.telmetor.brainstem.screens.realtime

import android.util.Log
import com.telmetor.brainstem.common.MonoTimer
import com.telmetor.brainstem.common.algo.MeasureSegment
import com.telmetor.brainstem.common.algo.collectHBRRIntervalsToList
import com.telmetor.brainstem.common.formatDuration
import com.telmetor.brainstem.common.setInvokeOnCompletionWithServiceStopping
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.screens.common.devicefragment.DeviceRepository
import com.telmetor.brainstem.screens.common.devicefragment.stopHeartRateRecordingProgrammatically
import com.telmetor.brainstem.screens.share_upload.uploadRecord
import com.telmetor.brainstem.services.DeviceService
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Runs a real-time recording routine and uploads the collected heart rate data when it ends.
 */
object RealTimeRepository {
    private const val TAG = "RealTimeRepository"

    /**
     * Setting this true from outside ends the loop at its next one-second check. The coroutine
     * clears it when it starts and sets it true itself on disconnect or after a programmatic stop.
     */
    val stopRequested = AtomicBoolean(false)
    private val state = MutableStateFlow(RealTimeState(""))
    
    /**
     * Holds only the latest job. Each call overwrites it, so earlier jobs are reachable only
     * through their own completion handlers.
     */
    private var recordingJob: Job? = null

    fun startRealTimeRecording(scope: CoroutineScope) {
        Log.d(TAG, "startRealTimeRecording(): Starting exercise job is active? ${recordingJob?.isActive}")
        // Starting again while a job is active cancels that job and raises the flag. The new
        // coroutine then clears the flag as its first step.
        if (recordingJob?.isActive == true) {
            recordingJob?.cancel()
            stopRequested.set(true)
        }
        recordingJob = scope.launch {
            state.value = RealTimeState("")
            stopRequested.set(false)
            val startTime = Date()
            MessageDispatcher.throttledShow(
                "Real-time recording",
                "Recording started",
                minIntervalMinutes = 60,
            )
            // After 12 hours of recording, we will stop it automatically
            val stopAfterSeconds = 60 * 60 * 12
            val timer = MonoTimer()
            var seconds: Int
            // Run until requested to be stopped or the duration allowed is exceeded
            while (!stopRequested.get()) {
                // Read before the checks, so the limit test uses the time as of this tick.
                seconds = timer.elapsedSeconds()
                Log.d(TAG, "startRealTimeRecording(): secondsPassed=${seconds}")
                state.value = RealTimeState("")
                // Stop the routine when the device is no longer recording
                if (!DeviceService.isDeviceConnected()) {
                    Log.w(TAG, "startRealTimeRecording(): Device is not recording already - stop the routine!!!")
                    stopRequested.set(true)
                    break
                }
                // The test is strictly greater than 43200, so with one-second ticks the loop ends
                // on the first tick after 43200 seconds.
                if (seconds > stopAfterSeconds) {
                    Log.w(TAG, "startRealTimeRecording(): Too long recording: $seconds")
                    MessageDispatcher.error(
                        "RealTime recording was stopped",
                        "Recording time exceeded the maximum limit of 12 hours",
                    )
                    break
                }
                delay(1000)
            }
            // Read after the loop, so it includes the last delay before the exit.
            var duration = timer.elapsedSeconds()
            val recordingResult = state.value.message
            state.value = RealTimeState(recordingResult)
            // The flag is true after an outside stop or a disconnect. Only the 12-hour break
            // reaches the else branch, which ends device recording itself and then raises the
            // flag.
            if (stopRequested.get()) {
                MessageDispatcher.throttledShow(
                    "Real-time recording",
                    "Recording stopped",
                    minIntervalMinutes = 60,
                )
                Log.d(TAG, "startRealTimeRecording(): Stopped by setting flag stopped = true")
            } else {
                stopHeartRateRecordingProgrammatically()
                stopRequested.set(true)
            }
            state.value = RealTimeState("The routine stopped")
            // Skip if it takes less than 2 minutes
            if (duration < 120) {
                val durationText = formatDuration(duration)
                state.value = RealTimeState("The routine is stopped before the end")
                Log.w(TAG, "startRealTimeRecording(): not enough time passed: duration=${durationText}")
                MessageDispatcher.error(
                    "RealTime record is discarded",
                    "The session was under 2 minutes, duration = $durationText",
                )
            } else {
                val endTime = Date()
                Log.d(TAG, "calculateRealTimeResults(): Calculating results")
                // Collects intervals up to endTime. The start is supplied separately through
                // startTime below.
                val segment = collectHBRRIntervalsToList(endTime)
                Log.d(TAG, "calculateRealTimeMetrics: Received ${segment.map.size} heart rate time points")
                val measure = MeasureSegment(
                    series = segment,
                    startTime = startTime.time,
                    deviceName = DeviceRepository.splitDeviceName(null),
                )
                uploadRecord("normal", measure, null)
            }
        }
        // Registers the completion handler on the job just launched and passes it the shared stop
        // flag.
        setInvokeOnCompletionWithServiceStopping(TAG, recordingJob!!, stopRequested)
    }
}
