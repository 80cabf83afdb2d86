/*
 * Runs the resonance breathing exercise screen, which shows a live heart-rate chart and files each
 * incoming point under the current breath cycle of BreathTestViewModel. When the view is created,
 * a coroutine resets the view model's exercise state and then follows its uiState. It turns point
 * capture on only in the "Recording" phase, and on "Finished" or "Abort" it adds the computed
 * result to the front of the breath-rate chart history and saves that history. clearHeartRateData
 * keeps the screen on and starts the test, while setConnected and onPause end it and let the
 * screen turn off again. Four ComposeViews draw the timer, progress, result table and history
 * chart from the two view models.
 */
package com.telmetor.brainstem.screens.improve_resonance

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.telmetor.brainstem.R
import com.telmetor.brainstem.common.ScreenUtils
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.screens.common.BaseFragmentWithChart
import com.telmetor.brainstem.screens.common.DataEvent
import com.telmetor.brainstem.screens.common.composable.VerticalProgressWidget
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPoint1
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage
import com.telmetor.brainstem.screens.common.helpers.BreathData
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme
import com.telmetor.brainstem.screens.improve_resonance.compose.BreathRateChartScreen
import com.telmetor.brainstem.screens.improve_resonance.compose.MetricToggleGroup
import com.telmetor.brainstem.screens.improve_resonance.compose.ResonanceTestTable
import com.telmetor.brainstem.screens.improve_resonance.compose.TimerDisplayScreen
import com.norvotor.chartfragment.ChartFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date

class ResonanceFragment : BaseFragmentWithChart(false) {

    lateinit var heartRateChart: ChartFragment

    override val logTag = "ResonanceFragment"

    /**
     * Scoped to this fragment and built by ResonanceViewModelFactory; it holds the timer, the
     * cycle timing fields and breathData, which the methods below read and reset directly.
     */
    val breathTestViewModel by viewModels<BreathTestViewModel> { ResonanceViewModelFactory() }

    private val breathRateChartViewModel by viewModels<BreathRateChartViewModel> { BreathRateChartViewModelFactory() }

    override val deviceName: String = "Resonance"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_resonance, container, false)
    }

    /**
     * Runs the base reset, then keeps the display on for the exercise. The test is started only
     * when the view model is not already recording, so a repeated call leaves a running test
     * alone.
     */
    override fun clearHeartRateData() {
        super.clearHeartRateData()
        Log.d(logTag, "onBeforeRecording()")
        // Keep the screen on while the exercise runs
        activity?.window?.let { window ->
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            Log.d("ScreenUtils", "Screen will be kept on")
        }
        val vm = breathTestViewModel
        if (!vm.isRecording) {
            vm.start()
        }
    }

    /**
     * Ends the exercise through finishExercise(true) on every call, whatever the value of
     * connected, and removes the keep-screen-on flag.
     */
    override fun setConnected(connected: Boolean) {
        super.setConnected(connected)
        Log.d(
            logTag,
            "onAfterRecording(): connected=$connected, notifications=false"
        )

        Log.d(logTag, "onAfterRecording(): stop resonance test exercise")
        breathTestViewModel.finishExercise(true)
        Log.d(logTag, "Exercise finished - allowing screen to turn off")
        // This undoes the keep-screen-on flag added in clearHeartRateData.
        ScreenUtils.allowScreenOff(this@ResonanceFragment)
        // Results processing is handled by the uiState collector
    }


    override fun onPause() {
        Log.d(logTag, "onPause(): Checking if resonance exercise needs to be stopped")
        // The exercise is stopped before the base onPause runs, so leaving the screen does not
        // leave a test running, and the screen may again turn off.
        breathTestViewModel.stopExerciseAndRecording()
        super.onPause()
        ScreenUtils.allowScreenOff(this@ResonanceFragment)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The `as` cast throws if the child fragment with this id is missing or is not a
        // ChartFragment.
        heartRateChart = (childFragmentManager.findFragmentById(R.id.fragment) as ChartFragment).also {
            initChart(it, true)
            refreshChartOnPoint = true
        }
        subscribeToHeartRate(heartRateChart, true)

        // Whether the stored chart history ends with a data point
        val lastIsDataPoint =
            breathRateChartViewModel.repository.uiState.value.dailyPoints.lastOrNull() is DataPoint1

        // Set up state capture and process results when finished
        viewLifecycleOwner.lifecycleScope.launch {
            // Reset any previous exercise state
            val vm = breathTestViewModel
            // Starts from a clean state each time the view is created. The timer restarts from
            // SystemClock.elapsedRealtime(), a monotonic clock, and any running exercise job is
            // taken out atomically and cancelled. Cycle timing, direction and recording offset go
            // back to zero, and the results are cleared.
            vm.isRecording = false
            vm.aborted = false
            vm.timer.startMillis = SystemClock.elapsedRealtime()
            vm.exerciseJob.getAndSet(null)?.cancel()
            vm.recordingStartMillis = 0
            vm.cycleDurationMs = 0
            vm.cycleStartMs = 0
            vm.direction = 0
            vm.resetResults()
            // Because "Not Started" is published before collecting begins, the collector's first
            // value carries this phase and its branch runs at once.
            vm.mutableUiState.value = ResonanceUiState(
                activeBreathRate = BreathTestViewModel.BREATH_RATES.first(),
                exercisePhase = "Not Started",
            )

            // "NONE" matches no phase, so the first state seen always counts as a change, while
            // later emissions that keep the same phase are ignored.
            var exercisePhase: String = "NONE"
            // collect returns only when the view's lifecycle scope is cancelled, so this loop
            // lasts as long as the view.
            vm.uiState.collect { state ->
                if (state.exercisePhase != exercisePhase) {
                    Log.d(logTag, "Exercise phase changed: ${state.exercisePhase}")
                    exercisePhase = state.exercisePhase
                    when (exercisePhase) {
                        "Not Started" -> {
                            // skipDataPoints is true in every phase except "Recording". Entering
                            // "Not Started" or "Warm up" also empties the heart-rate cache, so
                            // points from before recording are dropped.
                            skipDataPoints = true
                            resetHeartRateCache()
                        }
                        "Warm up" -> {
                            skipDataPoints = true
                            resetHeartRateCache()
                            vm.processBreathResultsAsync(null)
                        }
                        "Recording" -> {
                            skipDataPoints = false
                        }
                        "Finished", "Abort" -> {
                            skipDataPoints = true
                            // The callback receives the result as rmssd and turns it into a new
                            // entry dated now, with an empty label.
                            vm.processBreathResultsAsync { rmssd ->
                                val newEntry = DataPoint1("", Date(), rmssd.toFloat())
                                val repo = BreathRateChartRepository
                                val ui = repo.mutableUiState
                                var newUi: BreathRateChartUiState
                                // Compare-and-set loop: the new list is built from a snapshot of
                                // the repository state and rebuilt if another writer changed the
                                // state in between, so no concurrent update is lost. The newest
                                // entry goes first, so [A, B] becomes [new, A, B], and every
                                // attempt saves the list it built.
                                do {
                                    val old = ui.value
                                    val newPoint = old.renderPointWithLabel(newEntry)
                                    val updatedList = listOf(newPoint) + old.dailyPoints
                                    newUi = old.copy(dailyPoints = updatedList)
                                    DataPointStorage.instanceForResonance.saveDataPoints(updatedList)
                                } while (!ui.compareAndSet(old, newUi))
                            }
                        }
                    }
                }
            }
        }

        // Set up ComposeView content
        // Timer display screen
        val timerComposeView = view.findViewById<ComposeView>(R.id.timerComposeView)
        // TimerDisplayScreen is given the view model itself, not a snapshot of its state.
        timerComposeView.setContent {
            BrainstemTheme {
                Column(
                    modifier = Modifier.padding(vertical = 0.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    TimerDisplayScreen(breathTestViewModel)
                }
            }
        }

        // Progress composable view
        val progressbar = view.findViewById<ComposeView>(R.id.progressComposeView)
        progressbar.setContent {
            // collectAsState recomposes the widget whenever uiState changes, and the table below
            // follows the same flow but reads only breathResults.
            val uiState by breathTestViewModel.uiState.collectAsState()
            BrainstemTheme { VerticalProgressWidget(state = uiState) }
        }

        // Test table
        val tableComposeView = view.findViewById<ComposeView>(R.id.resonanceTestTableComposeView)
        tableComposeView.setContent {
            val uiState by breathTestViewModel.uiState.collectAsState()
            BrainstemTheme {
                Column(
                    modifier = Modifier.padding(vertical = 0.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    ResonanceTestTable(breathResults = uiState.breathResults)
                }
            }
        }

        val chartComposeView = view.findViewById<ComposeView>(R.id.chartComposeView)
        chartComposeView.setContent {
            BrainstemTheme {
                // Layout: toggles on top, chart below
                Column(
                    modifier = Modifier.padding(vertical = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Toggles and chart share one breathRateChartViewModel, so a metric chosen in
                    // the toggles is seen by the chart.
                    MetricToggleGroup(breathRateChartViewModel)
                    BreathRateChartScreen(breathRateChartViewModel)
                }
            }
        }
    }

    /**
     * Each point is first emitted to heartRateCache. It is then stored in the breathData slot of
     * the current cycle, but only once the timer's elapsed time has reached recordingStartMillis.
     * All of this runs on an IO-dispatched coroutine.
     */
    override fun appendChartPoint(point: HeartRatePoint) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            heartRateCache.events.tryEmit(DataEvent.Point(point))
            val vm = breathTestViewModel
            val timer = vm.timer
            val effectiveStart = vm.recordingStartMillis
            // Example: with recordingStartMillis 30000 and an elapsed time of 28500, the log shows
            // 1500 left and the point is not stored.
            if (timer.elapsedMillis() < effectiveStart) {
                Log.d(
                    vm.logTag,
                    "skipping points before effective recording time, left: ${effectiveStart - timer.elapsedMillis()}"
                )
            } else {
                val results = vm.breathData
                // Points are handled on IO threads, so reading a slot, checking whether it is
                // Empty or Data, and writing it back are done under the lock of breathData itself.
                synchronized(results) {
                val data = results[vm.currentCycleIndex()]
                // The first point of a cycle replaces Empty with Data that holds the cycle's
                // breath rate, its start time and a one-point list. Each later point is appended
                // by copying, so a slot with three points becomes a copy with four.
                if (data is BreathData.Empty) {
                    Log.d(vm.logTag, "Test result for cycle ${vm.currentCycleIndex()} is empty, adding new data.")
                    // currentCycleIndex() indexes both BREATH_RATES and breathData, so it must stay
                    // within both.
                    val breathRate = BreathTestViewModel.BREATH_RATES[vm.currentCycleIndex()].toFloat()
                    // Adding the offset to timer.startMillis gives the recording start on the
                    // elapsedRealtime clock, for example 100000 + 30000 = 130000.
                    val startMillis = timer.startMillis + vm.recordingStartMillis
                    results[vm.currentCycleIndex()] = BreathData.Data(startMillis, breathRate, listOf(point))
                } else if (data is BreathData.Data) {
                    val current = results[vm.currentCycleIndex()] as BreathData.Data
                    val updated = current.rrIntervalPoints + point
                    results[vm.currentCycleIndex()] = current.copy(rrIntervalPoints = updated)
                    Log.d(vm.logTag, "Updated RR intervals for cycle ${vm.currentCycleIndex()}: new size=${updated.size}")
                }
                }
            }
        }
    }

    /**
     * Returns the fraction of the current breath cycle that has already passed, counted from
     * recordingStartMillis. The value lies between 0 and just under 1 while effElapsed is not
     * negative. Example: elapsed 47000, start 30000 and cycle 10000 give 17000 % 10000 = 7000,
     * which is 0.7.
     */
    override val fixedHeartRate: Float?
        get() {
        val vm = breathTestViewModel
        val effElapsed = vm.timer.elapsedMillis() - vm.recordingStartMillis
        val cycleMs = vm.cycleDurationMs
        val inCycle = effElapsed % cycleMs
        return inCycle.toFloat() / cycleMs.toFloat()
    }

}
