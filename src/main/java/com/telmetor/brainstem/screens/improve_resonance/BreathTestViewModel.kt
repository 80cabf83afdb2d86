package com.telmetor.brainstem.screens.improve_resonance

import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.common.MonoTimer
import com.telmetor.brainstem.common.algo.MeasureSegment
import com.telmetor.brainstem.common.algo.MeasureType
import com.telmetor.brainstem.common.algo.calculateRsa
import com.telmetor.brainstem.common.algo.toRrIntervalMap
import com.telmetor.brainstem.common.algo.validateSegment
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.screens.common.devicefragment.DeviceRepository
import com.telmetor.brainstem.screens.common.devicefragment.stopHeartRateRecordingProgrammatically
import com.telmetor.brainstem.screens.common.helpers.BreathData
import com.telmetor.brainstem.services.DeviceService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.ln

class BreathTestViewModel : ViewModel() {
    val mutableUiState = MutableStateFlow(ResonanceUiState())
    val uiState: StateFlow<ResonanceUiState> = mutableUiState.asStateFlow()

    val logTag = BreathTestViewModel::class.java.simpleName
    var isRecording = false
    var aborted = false // Aborted by user or some other reason
    var cycleDurationMs = 0
    var direction = 0
    var cycleStartMs = 0L

    // Don't start recording at the beginning of the cycle (when breath rate)
    // but at the same point of breath inhale/exhale rate regardless of the rate
    // cycle duration = breath rate duration, recording start ms = where HR data recording starts
    var recordingStartMillis = 0L

    val timer = MonoTimer()
    val breathData: Array<BreathData> = Array(CYCLE_COUNT) { BreathData.Empty }
    /**
     * getAndSet lets only one caller obtain and cancel the job.
     */
    val exerciseJob = AtomicReference<Job?>(null)

    companion object {
        val BREATH_RATES = arrayOf("7.0", "6.5", "6.0", "5.5", "5.0", "4.5") // Breath rates per minute
        const val CYCLE_COUNT = 6
        // 1080 s in total.
        const val TOTAL_SECONDS = 180 * CYCLE_COUNT // 6 cycles with 30 sec warm up and 150 sec recording
    }

    init {
        // Loads saved results off the main thread; a missing or unreadable file leaves the default
        // list in place.
        viewModelScope.launch(Dispatchers.Default) {
            var breathResults: List<BreathResults>? = null
            val file = File(BrainstemApplication.getInstance().applicationContext.filesDir, "breath_test_results_v1.json")
            if (file.exists()) {
                try {
                    val json = file.readText()
                    val type = object : TypeToken<List<BreathResults>>() {}.type
                    breathResults = lazyGson.value.fromJson(json, type)
                } catch (e: Exception) {
                    // Ignore an unreadable results file
                }
            }
            // The loaded list replaces the whole list, so its length decides which indexes
            // setResult can replace.
            breathResults?.let { results ->
                mutableUiState.update { it.copy(breathResults = results) }
            }
        }
    }

    fun currentCycleIndex(): Int {
        // Cycle length is BREATH_RATES.size * 30 = 180 s, which is what matches 30 s warm up plus 150 s
        // recording; changing the number of rates changes it. Example: 400 s gives index 2.
        val index = (elapsedSec() / (BREATH_RATES.size * 30)).toInt()
        return minOf(index, CYCLE_COUNT - 1)
    }

    private fun elapsedSec(): Long {
        return timer.elapsedMillis() / 1000
    }

    // Update results in the array containing metrics and update ui
    // If a callback is given, pass it the breath rate with the max RSA
    fun processBreathResultsAsync(callback: ((Float) -> Unit)?) {
        // In the warm up of cycle 0 there is no finished cycle yet, so nothing is launched and any
        // callback is not called.
        if (elapsedSec() % (BREATH_RATES.size * 30) < 30 && currentCycleIndex() == 0) { // Ignore the first warm up period
            return
        }
        viewModelScope.launch(Dispatchers.Default) {
            // The cycle that has just ended: the clamp makes elapsed 1080 s or later map to 6 - 1
            // = 5. During the recording part of cycle 0 this gives -1 and nothing is stored.
            val cycleIndex = minOf((elapsedSec() / (BREATH_RATES.size * 30)).toInt(), CYCLE_COUNT) - 1 // Previous cycle
            if (cycleIndex < 0 || cycleIndex >= CYCLE_COUNT) {
                Log.w(logTag, "Invalid cycle index: $cycleIndex, skipping processing.")
            } else {
                Log.d(logTag, "Processing breath data...")

                // Check if we have valid BreathData for this cycle
                if (cycleIndex < breathData.size) {
                    when (val cycleData = breathData[cycleIndex]) {
                        is BreathData.Data -> {
                            val breathRate = cycleData.breathRate
                            val points = cycleData.rrIntervalPoints
                            Log.d(logTag, "Cycle $cycleIndex: Breath Rate = $breathRate, HR/RR intervals size = ${points.size}")
                            // cycleData.rrIntervalPoints contains (timestamp, HR, RR intervals)
                            val realFileStartMs = Date().time
                            val hrTimeSeries = toRrIntervalMap(cycleData.rrIntervalPoints)
                            Log.d(logTag, "calculateMetricsResults(): Received ${hrTimeSeries.map.size} heart rate time points")
                            val rsa = calculateRsa(points, realFileStartMs, breathRate.toDouble())

                            // Calculate enhanced RSA by averaging RSA from sub-cycles within each breath window
                            val rsaEnhanced = if (points.isNotEmpty() && breathRate > 0) {
                                val breathDurationMs = (60.0 / breathRate.toDouble()) * 1000L
                                var totalRsa = 0.0
                                var cycleCount = 0
                                var maxHr: Double? = null
                                var minHr: Double? = null
                                var startTime = 0L
                                var rrSum = 0.0
                                var rrCount = 0

                                Log.d("RSA_Enhanced", "Starting enhanced RSA calculation with ${points.size} points")
                                points.forEach { point ->
                                    val timestamp = point.date.time
                                    val heartRate = point.hr.toDouble()

                                    // Initialize on first point
                                    if (startTime == 0L) startTime = timestamp

                                    // Aggregate valid RR intervals and count for avg RR
                                    point.rrInts?.forEach { rr ->
                                        if (rr > 0) {
                                            // The average is used only in the log line.
                                            rrSum += rr.toDouble()
                                            rrCount++
                                        }
                                    }

                                    // Check if this point closes the current breath window
                                    if (timestamp - startTime >= breathDurationMs) {
                                        // Process breath window BEFORE adding this point
                                        if (maxHr != null && minHr != null) {
                                            val cycleRsa = maxHr!! - minHr!!
                                            totalRsa += cycleRsa
                                            cycleCount++
                                            val avgRr = if (rrCount > 0) (rrSum / rrCount) else 0.0
                                            Log.d("RSA_Enhanced", "Cycle $cycleCount: HR max=$maxHr, min=$minHr, RSA=$cycleRsa, avgRR=${"%.1f".format(avgRr)}")
                                        }

                                        // Start new breath window with the current point
                                        maxHr = heartRate
                                        minHr = heartRate
                                        rrSum = 0.0
                                        rrCount = 0
                                        startTime = timestamp
                                    } else {
                                        // Continue with the current breath window
                                        if (maxHr == null || heartRate > maxHr!!) maxHr = heartRate
                                        if (minHr == null || heartRate < minHr!!) minHr = heartRate
                                    }
                                }

                                // Handle final breath cycle if it wasn't processed
                                if (maxHr != null && minHr != null && cycleCount == 0) {
                                    val cycleRsa = maxHr!! - minHr!!
                                    totalRsa += cycleRsa
                                    cycleCount++
                                    Log.d("RSA_Enhanced", "Final cycle: HR max=$maxHr, min=$minHr, RSA=$cycleRsa")
                                }

                                // NaN when no window holds a point. This value only goes into the
                                // logged map below, never into the stored result.
                                val enhancedRsa = if (cycleCount > 0) totalRsa / cycleCount else Double.NaN
                                Log.d("RSA_Enhanced", "Enhanced RSA calculation complete: $cycleCount cycles, average RSA: ${"%.2f".format(enhancedRsa)} bpm")
                                enhancedRsa
                            } else {
                                Double.NaN
                            }

                            val breathResult = BreathResults(
                                rsa = rsa,
                                breathRate = breathRate.toDouble() // Store current measurement breath rate
                            )
                            var calculatedMetricsMap = mapOf(
                                "averageHR" to Double.NaN,
                                "lf" to Double.NaN,
                                "lnlf" to Double.NaN,
                                "rsa" to rsa,
                                "rsaEnhanced" to rsaEnhanced,
                                "breathRate" to breathRate.toDouble()
                            )

                            val measureSegment =
                                MeasureSegment(0, hrTimeSeries, realFileStartMs, DeviceRepository.splitDeviceName(null), 0, false)
                            val validateSegment = validateSegment(measureSegment, MeasureType.BREATH)
                            val result =
                            if (validateSegment) {
                                // Copy dimensions data from segmentData to measureResult
                                Log.d(logTag, "calculateMetricsResults(): Calculated metrics for breath test")

                                calculatedMetricsMap = mapOf(
                                    "averageHR" to measureSegment.averageHr,
                                    "lf" to measureSegment.lfPower,
                                    "lnlf" to ln(measureSegment.lfPower),
                                    "rsa" to rsa,
                                    "rsaEnhanced" to rsaEnhanced,
                                    "breathRate" to breathRate.toDouble()
                                )
                                breathResult.copy(
                                    averageHeartRate = measureSegment.averageHr,
                                    lf = measureSegment.lfPower,
                                    lnlf = ln(measureSegment.lfPower)
                                )
                            } else {
                                // Copy at least averageHR
                                val partialResult = breathResult.copy(
                                    averageHeartRate = measureSegment.averageHr
                                )
                                // Only log error if not all dimensions are valid
                                Log.w(logTag, "Not all metrics were calculated successfully for breath test.")
                                partialResult
                            }
                            // Iterate a Map correctly
                            val resultsString = calculatedMetricsMap.entries
                                .joinToString(separator = ", ") { (key, value) ->
                                    "$key: ${String.format(Locale.US, "%.3f", value)}" // Using US locale for decimal point consistency
                                }
                            Log.d(logTag, "Breath analysis results: $resultsString")
                            // Store the result
                            setResult(cycleIndex, result)

                        }
                        is BreathData.Empty -> {
                            Log.d(logTag, "Cycle $cycleIndex: No data collected.")
                        }
                    }
                } else {
                    Log.w(logTag, "Invalid cycle index for range: $cycleIndex, skipping processing.")
                }
            }

            // Invoke callback if provided and data is valid
            callback?.let {
                // Filter out invalid RSA values before finding max
                val validResults = mutableUiState.value.breathResults.filter { !it.rsa.isInfinite() && !it.rsa.isNaN() }
                // maxByOrNull returns the first of several equal maxima, so ties go to the earlier
                // cycle.
                val bestBreathRate = validResults.maxByOrNull { res -> res.rsa }?.breathRate?.toFloat()

                if (bestBreathRate != null) {
                    Log.d(logTag, "Optimal breath rate found: $bestBreathRate")
                    callback.invoke(bestBreathRate)

                    // Save results to file after successful processing and invocation
                    viewModelScope.launch(Dispatchers.Default) {
                        val results = mutableUiState.value.breathResults
                        val file = File(BrainstemApplication.getInstance().applicationContext.filesDir, "breath_test_results_v1.json")
                        try {
                            val jsonResults = lazyGson.value.toJson(results)
                            file.writeText(jsonResults)
                        } catch (e: Exception) {
                            MessageDispatcher.showError("Error", "Failed to save breath results: ${e.message}")
                        }
                    }
                } else {
                    Log.w(logTag, "No optimal breath rate found.")
                    MessageDispatcher.showError("Error", "Optimal breath rate value can't be found." +
                            "Number of valid RSA: ${mutableUiState.value.breathResults.count { !it.rsa.isInfinite() && !it.rsa.isNaN() }}")
                }
            }
        }
    }

    // Starts a run: timer, cycle data and results from zero, then the tick loop
    fun start() {
        timer.startMillis = SystemClock.elapsedRealtime()
        cycleDurationMs = 0
        aborted = false
        isRecording = true
        breathData.fill(BreathData.Empty)
        resetResults()
        exerciseJob.getAndSet(viewModelScope.launch { newJobLoop() })?.cancel()
    }

    fun resetResults() {
        for (i in 0..<CYCLE_COUNT)
            setResult(i, BreathResults())
    }

    fun finishExercise(aborted: Boolean) {
        // Makes repeated calls harmless; only the first stop updates state and shows the message.
        if (!isRecording)
            return

        isRecording = false
        this.aborted = aborted
        exerciseJob.getAndSet(null)?.cancel()
        updateUi()

        if (this.aborted) {
            Log.d(logTag, "Resonance test stopped before completion")
            MessageDispatcher.showInfo("Resonance Test", "Stopped before the end of the test")
        }
    }

    fun setResult(cycleIndex: Int, results: BreathResults) {
        // Check if the index is within the valid range for the breathResults list
        if (cycleIndex in 0..<CYCLE_COUNT) {
            mutableUiState.update { currentUiState ->
                val updatedList = currentUiState.breathResults.toMutableList()
                // Replaces, never appends: the list must already hold an entry at cycleIndex.
                updatedList[cycleIndex] = results // Replace the element at the given index
                currentUiState.copy(breathResults = updatedList)
            }
        }
    }

    // Main function to update UI and invoke analysis processing
    fun updateUi() {
        var breathTestRate = BREATH_RATES[0]
        if (isRecording && !aborted) {
            val id = currentCycleIndex()
            // Always true here since currentCycleIndex clamps to 5 and BREATH_RATES has six entries.
            if (id in 0..5) {
                breathTestRate = BREATH_RATES[id]
            }
        }

        val nowMs = timer.elapsedMillis()
        val (millis, dir) =
            // Set up the initial cycle based on the initial rate
            if (cycleDurationMs <= 0) {
                var millis =
                    ((60000.0F / (breathTestRate.toFloatOrNull() ?: 6.0F)).coerceAtLeast(2000.0F)).toInt()
                cycleDurationMs = millis
                cycleStartMs = 0

                direction = 1
                // As recording starts from beginning of cycle and cycles are of different length
                // I need to exclude too short cycles and shift recording starting time from too long ones
                recordingStartMillis = millis.toLong() * (30000 / millis).toLong()
                // elapsedSec() * 10 / 300 is the count of whole 30 s blocks.
                Log.d(logTag, "Seconds passed: ${elapsedSec()} (30 sec * ${(elapsedSec() * 10 / 300).toInt()}), Starting new breath cycle: rate=$breathTestRate, duration=$millis" +
                        "ms, effectiveRecordingStartMs=" + recordingStartMillis)

                Pair(millis, 1)
            } else {
                // Calculate the current expected direction
                val expectedDir = if ((nowMs - cycleStartMs) % cycleDurationMs < (cycleDurationMs / 2.0f)) 1 else -1

                // Check if the breath test rate has changed
                var millis =
                    ((60000.0F / (breathTestRate.toFloatOrNull() ?: 6.0F)).coerceAtLeast(2000.0F)).toInt()
                val isRateChanged = cycleDurationMs != millis
                if (isRateChanged) {
                    // If rate changes, recording should start at same point in breath
                    recordingStartMillis = ((currentCycleIndex() * 30 * BREATH_RATES.size) + 30) * 1000L
                }

                // Check if we've just started inhale
                val isStartOfInhale = expectedDir != direction && expectedDir == 1
                // Check if new cycle should be started:
                // 1. Within the 30 second warm up period
                // 2. New breath test value set
                // 3. Current state is a start of inhale cycle
                if (elapsedSec() % (BREATH_RATES.size * 30) < 30 && isRateChanged && isStartOfInhale) {
                    // Set up the new cycle with a new rate
                    Log.d(logTag, "Transitioning breath rate after ${elapsedSec()} passed: $cycleDurationMs" +
                            "ms -> $millis" + "ms")
                    // Update rate
                    cycleDurationMs = millis
                    // For recordingStartMillis exclude too long/too short cycles:
                    // do I have extra time from beginning of cycle till recording start time
                    cycleStartMs = nowMs

                    // As recording starts from beginning of cycle and cycles are of different length
                    // I need to exclude too short cycles and shift recording starting time from too long ones
                    recordingStartMillis = (((currentCycleIndex() * 30 * BREATH_RATES.size) + 30) * 1000L - cycleStartMs) / cycleDurationMs
                        .toLong() * cycleDurationMs.toLong() + cycleStartMs
                    Log.d(logTag, "Seconds passed: ${elapsedSec()} (30 sec * ${(elapsedSec() * 10 / 300).toInt()}), Starting new breath cycle: rate=$breathTestRate, duration=$cycleDurationMs" +
                            "ms, effectiveRecordingStartMs=" + recordingStartMillis)
                }

                direction = expectedDir
                Pair(cycleDurationMs, expectedDir)
            }

        // Abort is checked first so an aborted run never shows as Finished.
        val exercisePhase = if (aborted) "Abort" // Aborted
            else if (!isRecording && elapsedSec() == 0L) "Not Started" // Not started
            else if (!isRecording) "Finished" // Finished
            else if (elapsedSec() % (BREATH_RATES.size * 30) < 30) "Warm up" // Warm up
            else "Recording" // Recording

        val exercisePhaseText = when (exercisePhase) {
            "Warm up" -> {
                "Warm up ${30 - (elapsedSec() % (BREATH_RATES.size * 30)).toInt()}\u2193"
            }
            "Recording" -> {
                "Recording ${150 - (elapsedSec() % (BREATH_RATES.size * 30) - 30).toInt()}\u2193"
            }
            else -> {
                exercisePhase
            }
        }

        // Update the UI state with all elements
        mutableUiState.update { it.copy(
            activeBreathRate = breathTestRate,
            elapsedTimeSec = "${elapsedSec()} / $TOTAL_SECONDS",
            exercisePhase = exercisePhase,
            exercisePhaseText = exercisePhaseText,
            cycleDurationMs = millis,
            breathFlow = if (exercisePhase == "Abort" || exercisePhase == "Finished") 0 else dir
        ) }
    }

    // Async job that invokes periodic updates
    private suspend fun newJobLoop() {
        // Ticks are scheduled at fixed 100 ms marks on the timer rather than 100 ms after each
        // pass, so slow passes do not add drift; when late the wait is skipped.
        var nextTime = 100L
        // Ensure the loop respects the isRecording state
        while (isRecording) {
            if (isRecording) {
                // Check if total time has elapsed
                if (timer.elapsedMillis() >= TOTAL_SECONDS * 1000) {
                    finishExercise(false) // Stop normally
                    // Started as its own coroutine because stop has just cancelled the job isRecording
                    // this loop.
                    viewModelScope.launch {
                        stopHeartRateRecordingProgrammatically()
                    }
                }

                updateUi() // Update the UI state
                // Check if HR Monitor was stopped too early
                if (isRecording && timer.elapsedSeconds() >= 3) {
                    if (!DeviceService.isDeviceConnected()) {
                        Log.w(logTag, "startPostureChangeRecording(): Device is not recording already - stop the routine!!!")
                        finishExercise(true)
                    }
                }
            }
            val delayDuration = nextTime - timer.elapsedMillis()
            if (delayDuration > 0) {
                delay(delayDuration)
            }
            nextTime += 100 // Schedule the next update
        }
    }

    fun stopExerciseAndRecording() {
        // Launched on viewModelScope so it is tied to this ViewModel rather than to a caller.
        viewModelScope.launch {
            stopHeartRateRecordingProgrammatically()
        }
    }

}
