/*
 * Runs a timed breathing exercise screen with a live heart-rate chart from the base class, a
 * Compose timer header, a progress widget and a history chart with a results table. When
 * clearHeartRateData runs and no exercise is active, it marks the exercise model as running,
 * stamps the timer start, sets a warm-up deadline and launches the model's tick loop. Each
 * incoming point goes to the chart cache and, once the timer passes that deadline, is added to the
 * model's breathData. Pausing the fragment or a connection change ends the exercise and lets the
 * screen turn off again.
 */
package com.telmetor.brainstem.screens.improve_breathing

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
import androidx.lifecycle.viewModelScope
import com.telmetor.brainstem.R
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.common.ScreenUtils
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.common.vibrate
import com.telmetor.brainstem.screens.common.BaseFragmentWithChart
import com.telmetor.brainstem.screens.common.DataEvent
import com.telmetor.brainstem.screens.common.composable.ReflexHorizontalDivider
import com.telmetor.brainstem.screens.common.composable.VerticalProgressWidget
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPoint3
import com.telmetor.brainstem.screens.common.helpers.BreathData
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme
import com.telmetor.brainstem.screens.improve_breathing.compose.ExerciseResultsTable
import com.telmetor.brainstem.screens.improve_breathing.compose.MetricToggleGroup
import com.telmetor.brainstem.screens.improve_breathing.compose.TimerWithSettingsScreen
import com.telmetor.brainstem.screens.improve_breathing.hist_table.HistTableRepository
import com.norvotor.chartfragment.ChartFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ExerciseFragment: BaseFragmentWithChart(false) {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onViewCreated later looks up chart_fragment_container and three ComposeView ids inside
        // this template, so the layout must provide all of them.
        return inflater.inflate(R.layout.fragment_template, container, false)
    }

    override val logTag = "ExerciseFragment"

    /**
     * The getter reads exerciseName on each access rather than copying it once.
     */
    override val deviceName: String
        get() = exerciseName

    private val exerciseName = "Exercise"

    /**
     * Assigned in onViewCreated; because it is lateinit, reading it earlier throws.
     */
    lateinit var heartRateChart: ChartFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Find the chart fragment
        heartRateChart =
            childFragmentManager.findFragmentById(R.id.chart_fragment_container) as ChartFragment

        // Initialize the chart
        initChart(heartRateChart, false)

        // Refresh the chart on each point, then subscribe to heart rate data
        refreshChartOnPoint = true
        // refreshChartOnPoint is set before subscribing, so it is already in effect for the first
        // delivered point.
        subscribeToHeartRate(heartRateChart, false)

        // The header shows the newest stored session: its start comes from the last DataPoint3's
        // date, elapsed is the full configured duration, and warm-up and remaining are zero. If
        // the daily list is empty or its last entry is not a DataPoint3, the safe cast gives null
        // and the timer state is left unchanged.
        val rawDatapoints = histChartViewModel.repository.stateFlow.value.dailyPoints
        val lastDate = (rawDatapoints.lastOrNull() as? DataPoint3)?.date
        if (lastDate != null) {
            val viewModel = exerciseViewModel
            // Show the time of the last recorded point as the base time
            viewModel.mutableTimerState.update { state ->
                state.copy(
                    startTime = viewModel.timestampFormat.format(lastDate.time),
                    warmUpTime = "0:00",
                    elapsedTime = ExerciseViewModel.formatTime(ExerciseViewModel.getDurationSeconds()),
                    remainingTime = "0:00",
                    message = ""
                )
            }
        }

        // Timer with settings in the header
        view.findViewById<ComposeView>(R.id.improve_breathing_header_compose).apply {
            setContent {
                BrainstemTheme {
                    TimerWithSettingsScreen(exerciseViewModel)
                }
            }
        }


        view.findViewById<ComposeView>(R.id.adaptive_non_adaptive_toggle_compose).apply {
            val linearViewModel = exerciseViewModel
            setContent {
                // collectAsState recomposes the widget whenever timerState emits, whether from the
                // tick loop or from the updates in this fragment.
                val timerState by linearViewModel.timerState.collectAsState()
                BrainstemTheme {
                    VerticalProgressWidget(
                        state = timerState
                    )
                }
            }
        }

        // The daily/monthly toggle, the metric toggle and the chart all receive this same
        // instance.
        val hiveViewModel = histChartViewModel

        // History chart and results table
        view.findViewById<ComposeView>(R.id.history_chart_compose).apply {
            setContent {
                BrainstemTheme {
                    Column(
                        modifier = Modifier.padding(vertical = 0.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        ReflexHorizontalDivider()
                        DailyMonthlyToggleScreen(hiveViewModel)
                        MetricToggleGroup(hiveViewModel)
                        HistChartScreen(hiveViewModel)
                        ReflexHorizontalDivider(topPadding = 16.0f)
                        // The table's row cap comes from HistTableRepository.maxPoints, not from
                        // the history view model.
                        ExerciseResultsTable(maxPoints = HistTableRepository.maxPoints)
                    }
                }
            }
        }

    }


    /**
     * Both models are created lazily on first access through their factories and are scoped to
     * this fragment, so the running flag, timer, deadline and breathData kept in the exercise
     * model outlive view recreation.
     */
    private val histChartViewModel: HistChartViewModel by viewModels {
        HistChartViewModelFactory()
    }

    private val exerciseViewModel: ExerciseViewModel by viewModels {
        ExerciseViewModelFactory()
    }

    // Runs point handling one at a time, in arrival order, off the main thread.
    private val pointDispatcher = Dispatchers.Default.limitedParallelism(1)

    /**
     * Runs for each heart-rate point. Because the work runs on pointDispatcher, the
     * read-modify-write of breathData below never runs for two points at once. The coroutine is
     * tied to the view lifecycle, so work still queued when the view is destroyed is cancelled.
     */
    override fun appendChartPoint(point: HeartRatePoint) {
        viewLifecycleOwner.lifecycleScope.launch(pointDispatcher) {
            // tryEmit does not suspend. It passes the point to the chart cache before any warm-up
            // check, so the chart also shows warm-up points.
            heartRateCache.events.tryEmit(DataEvent.Point(point))

            val viewModel = exerciseViewModel

            val timer = viewModel.timer
            // Points before nextDeadline are only logged. For example, with a 24000 ms deadline, a
            // point at 10000 ms elapsed logs 14000 ms left.
            if (timer.elapsedMillis() >= viewModel.nextDeadline) {
                val currentResult = viewModel.breathData
                when (currentResult) {
                    is BreathData.Empty -> {
                        Log.d(viewModel.logTag, "Test result is empty, adding new data.")
                        val settings =
                            BreathSettingsRepository.settingsFlow.value
                        // The first point after the warm-up opens the session. Its startTime is
                        // the timer start plus the deadline, on the elapsedRealtime clock set in
                        // clearHeartRateData, not wall-clock time. The breath rate is read from
                        // the settings at that moment.
                        viewModel.breathData = BreathData.Data(
                            startTime = timer.startMillis + viewModel.nextDeadline,
                            breathRate = settings.breathCyclesPerMin,
                            rrIntervalPoints = arrayListOf(point)
                        )
                    }

                    is BreathData.Data -> {
                        // A new list with the point appended is built and stored through copy, so
                        // breathData is replaced rather than changed in place.
                        val newRRData = currentResult.rrIntervalPoints + point
                        viewModel.breathData = currentResult.copy(rrIntervalPoints = newRRData)
                        Log.d(
                            viewModel.logTag,
                            "Updated RR intervals: new size=${newRRData.size}"
                        )
                    }
                }
            } else {
                Log.d(
                    viewModel.logTag,
                    "skipping points before effective recording time, left: ${viewModel.nextDeadline - timer.elapsedMillis()}"
                )
            }
        }
    }


    /**
     * Besides clearing the base chart data, this keeps the screen on. It starts an exercise only
     * when none is running; a repeat call during a run only adds the screen flag again.
     */
    override fun clearHeartRateData() {
        super.clearHeartRateData()
        Log.d(logTag, "onBeforeRecording()")

        activity?.window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            Log.d("ScreenUtils", "Screen will be kept on")
        }

        val viewModel = exerciseViewModel
        if (!viewModel.running) {
            viewModel.running = true
            viewModel.stoppedEarly = false

            // startMillis uses elapsedRealtime, a monotonic clock, while the displayed startTime
            // below is formatted from currentTimeMillis.
            viewModel.timer.startMillis = SystemClock.elapsedRealtime()

            val currentState = viewModel.mutableTimerState.value
            // Round the warm-up down to whole breath cycles
            viewModel.nextDeadline =
                (viewModel.BREATH_WAIT_DURATION * 1000 / currentState.cycleDurationMs * currentState.cycleDurationMs).toLong()
            viewModel.mutableTimerState.update { state ->
                state.copy(
                    started = true,
                    startTime = viewModel.timestampFormat.format(System.currentTimeMillis()),
                    warmUpTime = ExerciseViewModel.formatTime(viewModel.BREATH_WAIT_DURATION),
                    elapsedTime = "0:00",
                    remainingTime = ExerciseViewModel.formatTime(ExerciseViewModel.getDurationSeconds()),
                    message = ""
                )
            }

            val context = BrainstemApplication.getInstance().applicationContext
            vibrate(context, 300.toLong())

            // breathData is reset here so that points after the new deadline open a fresh session
            // instead of extending the previous one.
            viewModel.breathData = BreathData.Empty

            // The loop runs in viewModelScope, so it keeps ticking across view recreation.
            // getAndSet swaps in the new job and cancels whichever job was stored before.
            val newJob = viewModel.viewModelScope.launch {
                viewModel.tickLoop()
            }
            viewModel.runningJob.getAndSet(newJob)?.cancel()
        }
    }


    override fun onPause() {
        Log.d(logTag, "onPause(): Checking if exercise needs to be stopped")
        // The exercise is stopped before super.onPause, so leaving the screen ends the run.
        exerciseViewModel.stopExerciseAndRecording()
        super.onPause()
        // Allow screen to turn off when not on exercise screen
        ScreenUtils.allowScreenOff(this)
    }


    override fun setConnected(connected: Boolean) {
        super.setConnected(connected)

        Log.d(logTag, "onAfterRecording(): connected=$connected, notifications=false")

        // Ensure exercise is stopped and screen is allowed to turn off
        Log.d(logTag, "onAfterRecording(): stop posture change exercise")
        // finishExercise(true) is called whatever the value of connected, so a connect and a
        // disconnect both end the current exercise.
        exerciseViewModel.finishExercise(true)

        Log.d(logTag, "Exercise finished - allowing screen to turn off")
        ScreenUtils.allowScreenOff(this)


    }

}
