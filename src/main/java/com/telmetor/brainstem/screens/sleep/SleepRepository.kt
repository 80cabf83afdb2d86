/*
 * Runs one sleep recording as a coroutine that ticks about once per second until the shared flag
 * is set, the device disconnects, or 12 hours pass. A session of at least 5 hours then starts a
 * separate calculation job that collects heart-rate and acceleration data, processes it and
 * uploads it. The recordingStopped flag is read and written by the loop, by a restart and by the
 * completion hook. recordingJob and calculationJob each hold the latest job, so a newer start
 * cancels the previous one.
 */
package com.telmetor.brainstem.screens.sleep

import android.util.Log
import com.telmetor.brainstem.common.MonoTimer
import com.telmetor.brainstem.common.formatDuration
import com.telmetor.brainstem.common.setInvokeOnCompletionWithServiceStopping
import com.telmetor.brainstem.common.algo.MeasureSegment
import com.telmetor.brainstem.common.algo.collectAccelerationsToList
import com.telmetor.brainstem.common.algo.collectHBRRIntervalsToList
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.screens.common.devicefragment.DeviceRepository
import com.telmetor.brainstem.screens.common.devicefragment.stopHeartRateRecordingProgrammatically
import com.telmetor.brainstem.screens.share_upload.uploadRecord
import com.telmetor.brainstem.services.DeviceService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

object SleepRepository {
    /**
     * Holds the latest recording job; it is swapped with getAndSet so a second start cancels the
     * first.
     */
    private val recordingJob = AtomicReference<Job?>(null)
    private val calculationJob = AtomicReference<Job?>(null)
    /**
     * Setting this to true from outside ends the loop at its next check; after the loop it
     * separates an external or disconnect stop from the 12-hour cap.
     */
    val recordingStopped = AtomicBoolean(false)

    suspend fun calculateSleepMetrics(startTime: Date, endTime: Date) {
        Log.d("SleepRepository", "calculateSleepResults(): Calculating results")

        SleepAnalysisRepository.setCalculating(true)
        try {
            val heartRate = collectHBRRIntervalsToList(endTime)
            val acceleration = collectAccelerationsToList(endTime)

            // If no heart-rate entries were collected, the segment starts at the session start in
            // epoch milliseconds.
            val firstRecordTime = heartRate.keys.firstOrNull() ?: startTime.time
            val dataSegment = MeasureSegment(
                series = heartRate,
                startTime = firstRecordTime,
                deviceName = DeviceRepository.splitDeviceName(null),
            )
            SleepRepositoryUtils.processHeartRateData(heartRate, true, "calculateSleepMetrics", acceleration)
            Log.d("SleepRepository", "calculateSleepMetrics: Uploading recording")
            // Any exception from collecting, processing or uploading is only logged, so a failed
            // calculation never reaches the caller.
            uploadRecord("sleep", dataSegment, null)
        } catch (e: Exception) {
            Log.e("SleepRepository", "calculateSleepMetrics: Error during calculation", e)
        } finally {
            // Runs on success, failure or cancellation, so the calculating state cannot stay on.
            SleepAnalysisRepository.setCalculating(false)
        }
    }

    fun startSleepRecording(scope: CoroutineScope) {
        val oldJob = recordingJob.get()
        Log.d("SleepRepository", "startSleepRecording(): Starting exercise job is active? ${oldJob?.isActive}")
        if (oldJob != null && oldJob.isActive) {
            oldJob.cancel()
            recordingStopped.set(true)
        }

        val newJob = scope.launch {
            SleepAnalysisRepository.clearSleepAnalysisData()
            // Reset after clearing old data, because a stop or restart may have left the flag true
            // and would end this loop at once.
            recordingStopped.set(false)
            val startTime = Date()

            MessageDispatcher.showMessage(
                "Sleep recording started",
                SleepRepositoryUtils.sleepMessages.random()
            )
            val timer = MonoTimer()
            // ms is the elapsed time targeted for the next tick, so delays do not accumulate
            // drift. For example, at ms = 2000 with 1030 ms elapsed, the loop sleeps 970 ms.
            var ms = 1000L
            while (!recordingStopped.get()) {
                val secondsPassed = timer.elapsedSeconds()
                Log.d("SleepRepository", "startSleepRecording(): secondsPassed=${secondsPassed}")
                if (!DeviceService.isDeviceConnected()) {
                    Log.w("SleepRepository", "startSleepRecording(): Device is not recording already - stop the routine!!!")
                    recordingStopped.set(true)
                    break
                }
                // 12 * 60 * 60 = 43200 seconds. The loop breaks without setting the flag, so the
                // else branch below stops the recording.
                if (secondsPassed > 12*60*60) {
                    Log.w("SleepRepository", "startSleepRecording(): Too long recording: $secondsPassed")
                    MessageDispatcher.showDialog(
                        "Sleep recording was stopped",
                        "Recording time exceeded the maximum limit of 12 hours",
                    )
                    break
                }
                val sleepMs: Long = ms - timer.elapsedMillis()
                // When the loop is already past its target, it skips the delay and checks again at
                // once.
                if (sleepMs > 0) {
                    delay(sleepMs)
                }
                ms += 1000
            }

            // A true flag here means the device disconnected or the stop came from outside. The
            // only other exit is the 12-hour cap.
            if (recordingStopped.get()) {
                MessageDispatcher.showMessage(
                    "Sleep recording stopped",
                    "Device is not recording"
                )
                Log.d("SleepRepository", "startSleepRecording(): Stopped by setting flag stopped = true")
            } else {
                stopHeartRateRecordingProgrammatically()
                recordingStopped.set(true)
            }
            val duration = timer.elapsedSeconds()
            // 5 * 60 * 60 = 18000 seconds, so a 4 h 59 min session is discarded and nothing is
            // calculated.
            if (duration < 5*60*60 /*5 hrs*/ ) {
                val formattedDuration = formatDuration(duration)
                Log.w("SleepRepository", "startSleepRecording(): not enough time passed: duration=${formattedDuration}")
                MessageDispatcher.showDialog(
                    "Sleep record discarded",
                    "The session was too short to be saved (less than 5 hours). Duration: ${formattedDuration}",
                )
            } else {
                val newCalcJob = scope.launch {
                    // When we don't cancel the job before and we call this function several times - it will be run several times
                    val endTime = Date()
                    calculateSleepMetrics(startTime, endTime)
                }

                // Only one calculation stays active. A newer session's job replaces and cancels an
                // older one.
                val oldCalcJob = calculationJob.getAndSet(newCalcJob)
                oldCalcJob?.cancel()
                Log.d("SleepRepository", "onRecordingStopped(): Sleep calculation launched in separate job")
            }
        }

        // The old job is cancelled again here, which has no effect if the check above already
        // cancelled it.
        val oldRecordingJob = recordingJob.getAndSet(newJob)
        oldRecordingJob?.cancel()
        setInvokeOnCompletionWithServiceStopping("SleepRepository", newJob, recordingStopped)
    }
}
