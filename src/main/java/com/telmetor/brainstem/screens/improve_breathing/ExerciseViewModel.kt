/*
 * Runs a timed breathing exercise and turns its recording into stored metrics. A 60-second warm-up
 * comes before the exercise. The exercise length and its inhale, pause, exhale and pause phases
 * come from BreathSettingsRepository and are copied into mutableTimerState while nothing runs.
 * While running is true, tickLoop polls about every 100 ms. Each pass refreshes the UI through
 * updateTimerUiState and calls finishExercise when time runs out or the device disconnects.
 * finishExercise clears running, cancels runningJob and, unless stopped early, hands breathData to
 * processBreathResults on a background dispatcher, which validates the segment and writes chart,
 * table and upload records.
 */
package com.telmetor.brainstem.screens.improve_breathing

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.common.MonoTimer
import com.telmetor.brainstem.common.algo.MeasureSegment
import com.telmetor.brainstem.common.algo.MeasureType
import com.telmetor.brainstem.common.algo.calculateRsa
import com.telmetor.brainstem.common.algo.toRrIntervalMap
import com.telmetor.brainstem.common.algo.validateSegment
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.common.vibrate
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPoint3
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage
import com.telmetor.brainstem.screens.common.devicefragment.DeviceRepository
import com.telmetor.brainstem.screens.common.devicefragment.stopHeartRateRecordingProgrammatically
import com.telmetor.brainstem.screens.common.helpers.BreathData
import com.telmetor.brainstem.screens.improve_breathing.hist_table.HistTablePoint
import com.telmetor.brainstem.screens.improve_breathing.hist_table.HistTableRepository
import com.telmetor.brainstem.screens.share_upload.uploadRecord
import com.telmetor.brainstem.services.DeviceService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.ln
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ExerciseViewModel : ViewModel() {
    val logTag = "ExerciseViewModel"
    val timestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    // Warm-up period before the exercise, in seconds
    val BREATH_WAIT_DURATION = 60

    /**
     * Initial UI state: warmUpTime shows the full 60-second warm-up, and cycleDurationMs and the
     * four breathPhases stay zero until the settings collector in init fills them in.
     */
    val mutableTimerState = MutableStateFlow(
        TimerUiState(
            started = false,
            startTime = "",
            warmUpTime = "1:00",
            elapsedTime = "0:00",
            remainingTime = "0:00",
            message = "",
            cycleDurationMs = 0,
            breathFlow = 0,
            breathPhases = listOf(0,0,0,0)
        )
    )
    val timerState: StateFlow<TimerUiState> = mutableTimerState.asStateFlow()

    init {
        viewModelScope.launch {
            // Copies each settings emission into the UI state, converting seconds to milliseconds,
            // e.g. a 4.5 s inhalation becomes 4500. Emissions that arrive while running are
            // dropped rather than deferred, so the cycle and phases used for breathFlow stay fixed
            // during an exercise. breathPhases is always rebuilt with four entries in the order
            // inhalation, post-inhalation pause, exhalation, post-exhalation pause, which
            // updateTimerUiState and processBreathResults rely on.
            BreathSettingsRepository.settingsFlow.collect { settings ->
                if (!running) {
                    mutableTimerState.update {
                        it.copy(
                            startTime = "",
                            warmUpTime = formatTime(BREATH_WAIT_DURATION),
                            elapsedTime = "0:00",
                            remainingTime = formatTime(getDurationSeconds()),
                            cycleDurationMs = (settings.breathCycleLength * 1000).toInt(),
                            breathFlow = 0,
                            breathPhases = listOf(
                                (settings.inhalation * 1000).toInt(),
                                (settings.postInhalationPause * 1000).toInt(),
                                (settings.exhalation * 1000).toInt(),
                                (settings.postExhalationPause * 1000).toInt()
                            )
                        )
                    }
                }
            }
        }
    }

    val timer = MonoTimer()
    var nextDeadline = Long.MAX_VALUE
    var breathData : BreathData = BreathData.Empty
    /**
     * finishExercise clears this flag first. tickLoop leaves its loop at its next check, and any
     * further finishExercise call returns at once.
     */
    var running : Boolean = false
    /**
     * Decides both whether results are processed and whether the UI shows Aborted.
     */
    var stoppedEarly = false

    internal companion object {
        /**
         * Exercise length in seconds from the settings' duration in minutes, e.g. 5 gives 300. The
         * warm-up is not included.
         */
        fun getDurationSeconds(): Int { return BreathSettingsRepository.settingsFlow.value.duration * 60 }

        /**
         * Renders seconds as minutes and zero-padded seconds, e.g. 75 gives 1:15 and 600 gives
         * 10:00. Minutes are never wrapped into hours.
         */
        fun formatTime(seconds: Int): String {
            val mins = seconds / 60
            val secs = seconds % 60
            return "$mins:${String.format(Locale.US, "%02d", secs)}"
        }
    }

    /**
     * Because finishExercise uses getAndSet(null), a stored job is cancelled at most once, even if
     * two finish paths race.
     */
    val runningJob = AtomicReference<Job?>(null)

    /**
     * Builds the stored record for a finished exercise. RSA depends only on the raw points and the
     * average breathing rate, so it is set even when validation fails. Heart rate, lnLF and sf
     * stay NaN unless validateSegment accepts the segment.
     */
    private suspend fun processBreathResults(
        startTimestamp: Long,
        avgRate: Float,
        points: List<HeartRatePoint>,
    ) {
        val breathMapHeartRate = toRrIntervalMap(points)
        Log.d(logTag, "calculateMetricsResults(): Received ${breathMapHeartRate.map.size} heart rate time points")
        val rsa = calculateRsa(points, startTimestamp, avgRate.toDouble())
        val exerciseResults = BreathExerciseResults(
            averageHeartRate = Double.NaN,
            lf = Double.NaN,
            lnlf = Double.NaN,
            rsa = rsa,
            breathRate = avgRate.toDouble(),
            sfDevicePercent = Double.NaN
        )

        // Destructuring needs at least four phases, or it throws IndexOutOfBoundsException. The
        // phases are in milliseconds and are sent and stored in seconds, e.g. 4500 becomes 4.5.
        val (ih, ip, eh, ep) = mutableTimerState.value.breathPhases

        // Track if metrics were processed successfully
        var metricsSuccessful = false
        var hrSf: Double
        // Fallback payload. On failure it is only logged, because uploadRecord runs only on the
        // success branch.
        var request: Map<String, Double> = mapOf(
            "averageHR" to Double.NaN,
            "lnLF" to Double.NaN,
            "rsa" to rsa,
            "rateCPM" to avgRate.toDouble(),
            "ih" to ih / 1000.0,
            "ip" to ip / 1000.0,
            "eh" to eh / 1000.0,
            "ep" to ep / 1000.0,
            "sf" to Double.NaN
        )

        // Create measurement segment for breath exercise
        val measurementSegment = MeasureSegment(
            0,
            breathMapHeartRate,
            startTimestamp,
            DeviceRepository.splitDeviceName(null),
            0,
            ignorePostureChange = false
        )

        // Validate entire segment - all metrics must be calculated successfully or record is discarded
        if (validateSegment(measurementSegment, MeasureType.BREATH)) {
            Log.d(logTag, "calculateMetricsResults(): Calculated metrics for breath exercise")
            // Metrics were processed successfully
            metricsSuccessful = true
            exerciseResults.averageHeartRate = measurementSegment.averageHr
            // Follows kotlin.math.ln: a zero lfPower gives negative infinity and a negative one
            // gives NaN.
            exerciseResults.lnlf = ln(measurementSegment.lfPower)
            exerciseResults.rsa = rsa
            exerciseResults.breathRate = avgRate.toDouble()
            exerciseResults.sfDevicePercent = measurementSegment.sfPercent
            request = mapOf(
                "averageHR" to exerciseResults.averageHeartRate,
                "lnLF" to exerciseResults.lnlf,
                "rsa" to exerciseResults.rsa,
                "rateCPM" to exerciseResults.breathRate,
                "ih" to ih / 1000.0,
                "ip" to ip / 1000.0,
                "eh" to eh / 1000.0,
                "ep" to ep / 1000.0,
                "sf" to exerciseResults.sfDevicePercent
            )
            hrSf = measurementSegment.sfPercent
            /**
             * Add new data point
             */
            val hist = DataPoint3(
                "", Date(startTimestamp),
                measurementSegment.averageHr.toFloat(),
                rsa.toFloat(),
                value3 = ln(measurementSegment.lfPower).toFloat()
            )
            // The newest point goes to the front of dailyPoints. The whole list is saved to the
            // breath storage inside the same update block, so the saved list matches the new
            // state.
            HistChartRepository.mutableUiState.update { state ->
                val updatedPoints = listOf(state.renderPointWithLabel(hist)) + state.dailyPoints
                val newState = state.copy(dailyPoints = updatedPoints)
                DataPointStorage.instanceForBreath.saveDataPoints(updatedPoints)
                newState
            }
            uploadRecord("exercise", measurementSegment, request)
        } else {
            Log.w(logTag, "Not all metrics were calculated successfully for breath test.")
            // The segment's own message text is appended to the user-facing notice.
            MessageDispatcher.showMessage(
                title = "Record discarded!",
                message = "Sorry, metrics can't be calculated for this recording. ${measurementSegment.message}"
            )
            hrSf = Double.NaN
        }

        // Add HIST table data
        val breathRate = BreathSettingsRepository.settingsFlow.value.duration
        // A table row is appended whether or not validation succeeded. durationMin is the settings
        // duration in minutes, and sf is NaN for discarded records.
        val breathRecord = HistTablePoint(
            dateTime = startTimestamp,
            durationMin = breathRate,
            rateCPM = avgRate,
            inhaleTime = ih / 1000f,
            inhalePause = ip / 1000f,
            exhaleTime = eh / 1000f,
            exhalePause = ep / 1000f,
            sf = if (metricsSuccessful) hrSf.toFloat() else Float.NaN
        )
        HistTableRepository.appendDataPoint(breathRecord)

        // Log the results
        Log.d(
            logTag, "Breath analysis results: " +
                    request.entries.joinToString(", ") { (key, value) ->
                        "$key: ${String.format(Locale.US, "%.3f", value)}"
                    }
        )
    }

    /**
     * Ends the exercise at most once per run. running is cleared before the job is cancelled, so
     * tickLoop stops looping even though the cancel only takes effect at a suspension point. A
     * vibration always marks the end. A completed run processes breathData on Dispatchers.Default,
     * while an early stop only shows a message. The final updateTimerUiState call publishes
     * started = false, breathFlow 0 and, for early stops, the Aborted message.
     */
    fun finishExercise(stoppedEarly: Boolean) {
        if (!running) return
        running = false
        this.stoppedEarly = stoppedEarly
        runningJob.getAndSet(null)?.cancel()
        if (!running) {
            val vibrationTime: Long = 300
            vibrate(BrainstemApplication.getInstance().applicationContext, vibrationTime)
            if (!this.stoppedEarly) {
                viewModelScope.launch(Dispatchers.Default) {
                    Log.d(logTag, "Processing breath data...")
                    // breathData is read once into a local, so the smart cast holds even if the
                    // field is reassigned meanwhile.
                    when(val data = breathData) {
                        is BreathData.Data -> {
                            val averageBreathRate = data.breathRate
                            val heartRateTimePoints = data.rrIntervalPoints
                            Log.d(logTag, "Breath Rate = $averageBreathRate, HR/RR intervals size = ${heartRateTimePoints.size}")
                            // The record's timestamp is the time of processing, not the moment the
                            // exercise began.
                            val currentTime = Date().time
                            processBreathResults(
                                currentTime, data.breathRate, data.rrIntervalPoints
                            )
                        }
                        is BreathData.Empty -> {
                            Log.d(logTag, "No data collected.")
                        }
                    }
                }
            } else {
                Log.d(logTag, "startBreathExercise(): Stopped before the end of the exercise")
                MessageDispatcher.showMessage("Breath Exercise", "Stopped before the end of the exercise")
            }
            updateTimerUiState()
        }
    }

    /**
     * Derives every displayed time from one clock, with the warm-up first. Example with a 5-minute
     * duration at 90 s elapsed: warm-up 60 minus 90 clamps to 0:00, elapsed shows 30 s as 0:30,
     * and remaining is 300+60-90 = 270, shown as 4:30. During the warm-up, elapsed stays 0:00 and
     * remaining shows the full 5:00.
     */
    private fun updateTimerUiState() {
        val elapsedWaitSec = BREATH_WAIT_DURATION - timer.elapsedMillis() / 1000
        val warmUpTimeText = formatTime(max(0L, elapsedWaitSec).toInt())
        val posDurationSec = if (timer.elapsedMillis() / 1000 >= BREATH_WAIT_DURATION) timer.elapsedMillis() / 1000 - BREATH_WAIT_DURATION else 0L
        val remainingWaitSec =
            if (timer.elapsedMillis() / 1000 >= BREATH_WAIT_DURATION) (getDurationSeconds() + BREATH_WAIT_DURATION - timer.elapsedMillis() / 1000).toInt() else getDurationSeconds()
        val remainingTimeText = formatTime(remainingWaitSec)
        val elapsedTimeMs = timer.elapsedMillis()
        val runningNow = running
        mutableTimerState.update {
            val updatedMessage = if (stoppedEarly) "Aborted" else ""
            // breathFlow codes: 0 idle, 1 inhale, 2 pause after inhaling, -1 exhale, -2 pause
            // after exhaling. Without exactly four phases, the cycle is split in half into inhale
            // and exhale. The cycle position counts from timer start, so the warm-up shows phases
            // too. The modulo needs a nonzero cycleDurationMs while running.
            val phaseIndex = when {
                !runningNow -> 0
                it.breathPhases.size != 4 -> {
                    val halfCycleMs = it.cycleDurationMs / 2
                    if (elapsedTimeMs % it.cycleDurationMs < halfCycleMs) 1 else -1
                }
                else -> {
                    val (ih, ip, eh, _) = it.breathPhases
                    // Example with phases 4000, 1000, 5000, 0 and a 10000 ms cycle. At 23500 ms
                    // elapsed the position is 3500, giving inhale (1). At 24500 it is 4500, giving
                    // pause (2). At 27000 it is 7000, giving exhale (-1).
                    val elapsedInCycle = elapsedTimeMs % it.cycleDurationMs
                    when {
                        elapsedInCycle < ih -> 1
                        elapsedInCycle < ih + ip -> 2
                        elapsedInCycle < ih + ip + eh -> -1
                        elapsedInCycle < it.cycleDurationMs -> -2
                        else -> 0
                    }
                }
            }
            it.copy(
                started = runningNow,
                warmUpTime = warmUpTimeText,
                elapsedTime = formatTime(posDurationSec.toInt()),
                remainingTime = remainingTimeText,
                message = updatedMessage,
                breathFlow = phaseIndex
            )
        }

    }

    /**
     * Polls on a fixed 100 ms grid measured by the timer. Each pass waits until elapsed time
     * reaches the next multiple of 100 ms, so slow passes don't add drift. If the loop falls
     * behind, passes run back to back until delayMs catches up. For example, 250 ms elapsed with
     * delayMs 300 waits 50 ms. Runs until running turns false.
     */
    suspend fun tickLoop() {
        var delayMs = 100L
        while (running) {
            if (running) {
                // The total run is warm-up plus duration, e.g. (60 + 300) × 1000 = 360000 ms for 5
                // minutes. The recording stop is launched on viewModelScope, apart from
                // runningJob, so the cancel inside finishExercise does not cancel it.
                if (timer.elapsedMillis() >= (BREATH_WAIT_DURATION + getDurationSeconds())*1000) {
                    finishExercise(stoppedEarly = false)
                    viewModelScope.launch {
                        stopHeartRateRecordingProgrammatically()
                    }
                }
                // Disconnection is checked only after the first 3 seconds of timer time. running
                // is checked again because the time check above may already have finished the run.
                if (running && timer.elapsedSeconds() >= 3 && !DeviceService.isDeviceConnected()) {
                    Log.w(logTag, "startPostureChangeRecording(): Device is not recording already - stop the routine!!!")
                    finishExercise(stoppedEarly = true)
                }
                updateTimerUiState()
            }
            val waitMs = delayMs - timer.elapsedMillis()
            if (waitMs > 0) delay(waitMs)
            delayMs += 100
        }
    }

    /**
     * Only stops the heart-rate recording. It leaves running, the timer and the UI state
     * unchanged.
     */
    fun stopExerciseAndRecording() {
        viewModelScope.launch {
            stopHeartRateRecordingProgrammatically()
        }
    }
}
