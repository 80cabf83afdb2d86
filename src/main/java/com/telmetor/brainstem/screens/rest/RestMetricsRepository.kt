/*
 * Runs a timed rest heart-rate recording in a coroutine and turns the result into a chart point
 * and an upload. startRestRecording cancels any earlier job. It then polls once a second until the
 * timer passes REST_DURATION_SEC, the device disconnects or the stopped flag is raised, and then
 * stops recording. A full-length session is built into a MeasureSegment from the collected RR
 * series and validated; on success a point is prepended to the shared uiState and the metrics are
 * uploaded. As a singleton object, mutableUiState and stopped are shared with every ViewModel and
 * with the job's completion handling.
 */
package com.telmetor.brainstem.screens.rest

import android.util.Log
import com.telmetor.brainstem.common.MonoTimer
import com.telmetor.brainstem.common.algo.MeasureSegment
import com.telmetor.brainstem.common.algo.MeasureType
import com.telmetor.brainstem.common.algo.collectHBRRIntervalsToList
import com.telmetor.brainstem.common.algo.validateSegment
import com.telmetor.brainstem.common.setInvokeOnCompletionWithServiceStopping
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPoint5
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage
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
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

object RestMetricsRepository {

    private const val TAG = "RestMetricsRepository"

    /** Minimal duration of a rest recording in seconds */
    private const val REST_DURATION_SEC = 300

    /**
     * Handle of the current recording coroutine; each start replaces it, and a still-active
     * previous job is cancelled first.
     */
    var recordingJob: Job? = null

    /**
     * Starts with no daily points, which makes RestMetricsUiState's init load saved points from
     * storage; the first descriptor is the default selected metric.
     */
    val mutableUiState = MutableStateFlow(
        RestMetricsUiState(
            availableMetrics = metricDescriptors,
            isMonthlySelected = false,
            isBaselineShown = false,
            selectedMetricLabel = metricDescriptors[0].label,
            dailyPoints = listOf(),
            startDate = Date(),
            endDate = Date(),
        )
    )

    val uiState: StateFlow<RestMetricsUiState> = mutableUiState.asStateFlow()


    /** The flag to stop the running rest recording routine */
    val stopped = AtomicBoolean(false)

    fun startRestRecording(scope: CoroutineScope) {

        Log.d(TAG, "onRecordingStart(): Starting exercise job is active? ${recordingJob?.isActive}")

        // A local copy gives the null check and the isActive test one stable reference, since
        // recordingJob is a mutable property.
        val currentJob = recordingJob
        if (currentJob != null) {
            if (currentJob.isActive) {
                // Setting stopped also reaches the old loop at its next check, and the new job
                // clears the flag again as its first step.
                currentJob.cancel()
                // Signal the stop through the flag as well
                stopped.set(true)

            }
        }

        // Wall-clock start, used only for the segment's start date; the duration check uses the
        // timer instead.
        val start = System.currentTimeMillis()

        MessageDispatcher.showMessage("Rest recording", "Recording started")

        val timer = MonoTimer()

        recordingJob = scope.launch {

            stopped.set(false)

            var secondsPassed = timer.elapsedSeconds()
            // The loop ends normally once more than 300 seconds have passed; with <=, a reading of
            // exactly 300 still takes another one-second turn.
            while (secondsPassed <= REST_DURATION_SEC) {
                Log.d(TAG, "onRecordingStart(): secondsPassed=$secondsPassed")
                if (stopped.get()) break

                // A dropped device raises stopped and leaves early, which then leads to the
                // short-session discard below.
                if (!DeviceService.isDeviceConnected()) {
                    Log.w(TAG, "startRestRecording(): Device is not recording already - stop the routine!!!")

                    stopped.set(true)
                    break
                }

                delay(1000)

                secondsPassed = timer.elapsedSeconds()
            }

            if (stopped.get()) {
                Log.w(TAG, "onRecordingStart(): Stopped by setting flag stopped = true")
            }

            // Recording is stopped on every exit from the loop, whether by timeout, flag or
            // disconnect.
            stopHeartRateRecordingProgrammatically()

            MessageDispatcher.showMessage("Rest recording", "Recording stopped")

            // Early exits land here: a disconnect at 120 s leaves secondsPassed = 120 < 300, so
            // nothing is computed, plotted or uploaded.
            if (secondsPassed < REST_DURATION_SEC) {
                MessageDispatcher.showAlert(
                    "Record discarded",
                    "The session was under 5 minutes"
                )
                return@launch
            }

            Log.d(TAG, "onRecordingStart(): setting stopped flag to true: secondsPassed=$secondsPassed, total=$REST_DURATION_SEC")
            stopped.set(true)

            val startDate = Date(start)
            val stopDate = Date()
            // The stop date bounds the RR collection; the start date becomes the segment's start
            // time and the chart point's date.
            val segment = calculateMetricsResults(startDate, stopDate)

            // A failed validation shows segment.message to the user and ends the job without
            // touching the chart or uploading.
            val validated = validateSegment(segment, MeasureType.REST)
            if (validated) {
                Log.d(TAG, "calculateMetricsResults(): Calculated metrics")
            } else {
                val error = segment.message
                Log.w(TAG, "Not all metrics were calculated successfully: $error")

                MessageDispatcher.showAlert(
                    "Record discarded!",
                    "Sorry, metrics can't be calculated for this recording. $error"
                )
                return@launch
            }//~ if not validated

            if (validated) {
                val rendered = convertSegmentToDataPoint(segment, startDate)
                updateUiState(rendered)
            } else {
                // Test values
                segment.averageHr = 77.7
                segment.sdnn = 1.2
                segment.rmssd = 2.3
                segment.cvv = 3.4
                segment.ftp = 4.5
            }

            // Upload the session
            val metrics = mapOf(
                "averageHR" to segment.averageHr,
                "sdnn" to segment.sdnn,
                "rmssd" to segment.rmssd,
                "cvv" to segment.cvv,
                "ftp" to segment.ftp
            )
            uploadRecord("rest", segment, metrics)//~ uploading

        }//~ launch

        // Attaches completion handling to the job just launched and passes it the same stopped
        // flag; the !! holds because recordingJob was assigned just before.
        setInvokeOnCompletionWithServiceStopping(TAG, recordingJob!!, stopped)
    }//~ startRestRecording

    /**
     * Puts the five metrics into the point in the same order as the upload map, with an empty
     * first argument and the session start as the date.
     */
    private fun convertSegmentToDataPoint(segment: MeasureSegment, date: Date): DataPoint5 {

        return DataPoint5(
            "",
            date,
            segment.averageHr.toFloat(),
            segment.sdnn.toFloat(),
            segment.rmssd.toFloat(),
            segment.cvv.toFloat(),
            segment.ftp.toFloat()
        )

    }//~ convertSegmentToDataPoint

    /**
     * Prepends the new point and writes the whole list to storage. compareAndSet retries if
     * another writer, such as a ViewModel toggle, changed the state in the meantime, and the save
     * runs again on each retry.
     */
    private fun updateUiState(newPoint: DataPoint5) {
        do {
            val currentState = mutableUiState.value

            val point = currentState.renderPointWithLabel(newPoint)
            val dailyPoint = listOf(point) + currentState.dailyPoints
            val updated = currentState.copy(
                dailyPoints = dailyPoint
            )

            DataPointStorage.instanceForRest.saveDataPoints(dailyPoint)
        } while (!mutableUiState.compareAndSet(currentState, updated))

    }//~ updateUiState

    /**
     * Returns a segment holding only the series, the start time and the device name; the metric
     * fields read after validateSegment are not set here.
     */
    private fun calculateMetricsResults(start: Date, end: Date): MeasureSegment {

        Log.d(TAG, "calculateMetricsResults(): Calculating results")

        Log.d(TAG, "calculateMetricsResults(): Before call to collectHBRRIntervals(stopMeasure)")

        val heartRates = collectHBRRIntervalsToList(end)
        Log.d(TAG, "calculateMetricsResults(): Received ${heartRates.map.size} heart rate time points")

        return MeasureSegment(
            series = heartRates,
            startTime = start.time,
            deviceName = DeviceRepository.splitDeviceName(null),
        )
    }//~ calculateMetricsResults

}//~ object RestMetricsRepository
