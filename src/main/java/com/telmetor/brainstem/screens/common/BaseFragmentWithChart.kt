/*
 * Routes heart-rate and ECG data from the device layer into a chart and two view models. Live
 * points from the HeartDataListener callbacks, history batches, imported lists and ECG samples are
 * all emitted as events into heartRateCache or ecgSamplesCache. Coroutines started from onResume
 * collect those events and push them into the chart's data source and into each view model's
 * uiState. onResume registers the fragment with BaseActivityWithDevices and starts the collectors,
 * onStop cancels them, and onPause detaches from the activity and may disconnect DeviceService.
 * The awaitingEcgHistory flag decides whether the ECG view is fed placeholder samples built from
 * RR intervals or real ECG samples and history.
 */
package com.telmetor.brainstem.screens.common

import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.telmetor.brainstem.R
import com.telmetor.brainstem.ble.helpers.AccelerationDataPair
import com.telmetor.brainstem.common.model.HeartDataPoints
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.screens.common.composable.HeartRateUiState
import com.telmetor.brainstem.screens.common.composable.HeartRateViewModel
import com.telmetor.brainstem.screens.common.composable.HeartRateViewModelFactory
import com.telmetor.brainstem.screens.common.themes.CustomThemeDark
import com.telmetor.brainstem.screens.common.themes.CustomThemeLight
import com.telmetor.brainstem.screens.main.BaseActivityWithDevices
import com.telmetor.brainstem.screens.main.HeartDataListener
import com.telmetor.brainstem.screens.realtime.rhythm.ECGDataPoint
import com.telmetor.brainstem.screens.realtime.rhythm.ECGUiState
import com.telmetor.brainstem.screens.realtime.rhythm.ECGViewModel
import com.telmetor.brainstem.screens.realtime.rhythm.ECGViewModelFactory
import com.telmetor.brainstem.services.DeviceService
import com.norvotor.chartfragment.ChartFragment
import com.norvotor.chartfragment.ChartFragmentCore
import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.configs.ChartConfig
import com.norvotor.chartfragment.configs.ConfigProvider
import com.norvotor.chartfragment.configs.RenderCalcConfigMap
import com.norvotor.chartfragment.configs.RenderPlotDarkConfigsMap
import com.norvotor.chartfragment.configs.RenderPlotLightConfigsMap
import com.norvotor.chartfragment.data.Point2Values
import com.norvotor.chartfragment.data.TickPoint
import com.norvotor.chartfragment.render.Render
import com.norvotor.chartfragment.types.Period
import com.velvotro.sdk.api.model.PolarEcgData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.concurrent.withLock
import kotlin.jvm.Volatile

/**
 * Subclasses supply deviceName and may override logTag and fixedHeartRate; ecgEnabled gates every
 * ECG path, so with the default false no ECG collector starts and the ECG callbacks return at
 * once.
 */
abstract class BaseFragmentWithChart(
    val ecgEnabled: Boolean = false
) : Fragment(), HeartDataListener {

    /**
     * Handles of the two collector coroutines; onResume checks them so that a new collector starts
     * only when none exists or the previous one has completed.
     */
    private var heartRateJob: Job? = null
    private var ecgJob: Job? = null
    /**
     * Assigned by initChart and passed by onResume to subscribeToHeartRate; while it is null, no
     * heart-rate collector is started.
     */
    protected var chartFragment: ChartFragment? = null
    /**
     * When true, every single live point also calls updateLimitRangeRecords; batches use
     * refreshChartOnBatch instead.
     */
    var refreshChartOnPoint = false
    /**
     * Written by subscribeToHeartRate and read inside the collector; while true, Batch and Point
     * events are logged and dropped, but Reset and AwaitData are still applied.
     */
    @Volatile
    protected var skipDataPoints = false
    protected open val logTag = "BaseFragmentWithChart"
    /**
     * Starts true. onEcgSampleRate sets it false once a positive rate arrives, and
     * clearHeartRateData sets it true again when ECG is enabled. While it is true, RR intervals
     * from heart-rate events become placeholder ECG samples and the history loaders toggle the ECG
     * awaiting state together with the heart-rate one.
     */
    protected var awaitingEcgHistory = true
    protected val refreshChartOnBatch = true // always update chart range after a batch

    /** Per-screen name: the service client and the data file prefix of the recording. */
    abstract val deviceName: String

    /**
     * Both view models use this fragment as their ViewModelStore owner, so every collector here
     * updates the same instances for as long as the fragment lives.
     */
    val heartRateViewModel by viewModels<HeartRateViewModel>(
        ownerProducer = { this }, // Use fragment itself as owner
        factoryProducer = { HeartRateViewModelFactory() }
    )
    val ecgViewModel: ECGViewModel by viewModels<ECGViewModel>(
        ownerProducer = { this }, // Use fragment itself as owner
        factoryProducer = { ECGViewModelFactory() }
    )

    /**
     * All heart-rate events pass through its events flow; the collector in subscribeToHeartRate
     * turns them into chart points and uiState updates.
     */
    protected val heartRateCache = HeartRateCache()      // источник всех событий ЧСС

    /**
     * Carries ECG samples, placeholder samples, sample-rate and awaiting events to the collector
     * in subscribeToEcgSamples.
     */
    private val ecgSamplesCache = EcgSamplesCache()         // источник ecg, подключается только при включённом ecgEnabled

    /**
     * Handed to the chart in initChart, which then overwrites its display flags and title.
     */
    private val configProvider = ConfigProvider(
        ChartConfig(
            CustomThemeLight(),
            CustomThemeDark()
        ),
        RenderPlotLightConfigsMap(),
        RenderPlotDarkConfigsMap(),
        RenderCalcConfigMap()
    )

    override fun onPause() {
        super.onPause()
        // The cast assumes a BaseActivityWithDevices host; any other activity makes it throw
        // ClassCastException.
        val activity = getActivity() as BaseActivityWithDevices
        activity.chartFragment = null
        activity.serviceClientName = "Unknown"
        // deactivate the device fragment of the activity
        val deviceFragment = activity.deviceFragment
        // The active flag makes this teardown run once per activation; a second pause only logs a
        // warning.
        if (!deviceFragment.active) {
            Log.w(deviceFragment.logTag, "DeviceFragment is already deactivated")
        } else {
            // The listener is cleared first so that the service stops calling back into this
            // fragment whether or not it is disconnected.
            DeviceService.listener = null
            // When DeviceService reports itself active, the connection is kept; otherwise the
            // device is disconnected and connectionState is set to -100, the same value passed to
            // updateConnectionState below.
            if (DeviceService.isActive()) {
                Log.d(deviceFragment.logTag, "Don't disconnect active deviceService")
            } else {
                Log.d(deviceFragment.logTag, "Disconnect not active or forced deviceService")
                DeviceService.listener = null
                DeviceService.device?.disconnect(true)
                DeviceService.connectionState = -100
            }
            // The name and record buttons stay disabled and the record button hidden until the
            // device fragment is activated again.
            deviceFragment.btnDeviceName.isEnabled = false
            deviceFragment.btnRecord.isEnabled = false
            deviceFragment.btnRecord.visibility = View.GONE
            deviceFragment.active = false
            deviceFragment.updateConnectionState(-100)
        }
    }

    /**
     * Final so that subclasses cannot skip the registration and collector start. The activity
     * fields are set before attachDeviceService is called.
     */
    final override fun onResume() {
        super.onResume()
        val start = System.currentTimeMillis()
        val activity = getActivity() as BaseActivityWithDevices
        activity.chartFragment = this
        activity.serviceClientName = deviceName
        activity.deviceFragment.attachDeviceService()
        // The measured time covers only the activity field updates and attachDeviceService.
        Log.w(logTag, "heartDataProvider.attachHeartDataListener took: ${System.currentTimeMillis() - start} ms")

        // Jobs cancelled in onStop count as completed once their cancellation finishes, so each
        // resume after a stop starts fresh collectors. macroHistory=false means data events are
        // not skipped.
        if (heartRateJob == null || heartRateJob!!.isCompleted) {
            subscribeToHeartRate(chartFragment, macroHistory = false)
        }
        if (ecgEnabled && (ecgJob == null || ecgJob!!.isCompleted)) {
            subscribeToEcgSamples()
        }
    }

    final override fun onStop() {
        super.onStop()
        heartRateJob?.cancel()
        ecgJob?.cancel()
    }

    /**
     * Loads stored history. Heart-rate points go out as one Batch event, and ECG history is copied
     * only when a real sample rate has already arrived. Awaiting flags are raised before loading
     * and lowered in finally blocks.
     */
    fun appendChartPoints(dataPoints: HeartDataPoints?) {
        Log.d(logTag, "appendChartPoints() started")
        try {
            // HR History
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                try {
                    // The cache is reset before the batch, so history replaces what was charted.
                    heartRateCache.reset()  // No recreateCache parameter
                    // While ECG still relies on placeholders, its awaiting state is raised
                    // together with the heart-rate one and lowered in the finally block.
                    if (awaitingEcgHistory) {
                        ecgSamplesCache.awaitData(true)
                    }
                    // For heartRates:
                    if (dataPoints != null) {
                        // dataPoints.active is checked inside the callback; once it is false, the
                        // history is dropped with a warning instead of being emitted.
                        dataPoints.withHeartRatePoints { heartRates ->
                            if (dataPoints.active.get()) {
                                // Convert to ArrayList for thread safety (if needed)
                                val list = ArrayList(heartRates)
                                Log.d(logTag, "appendChartPoints: historical points: ${heartRates.size}")
                                val batch = DataEvent.Batch(list)
                                heartRateCache.events.tryEmit(batch)
                                Log.d(logTag, "appendChartPoints: done: ${heartRates.size}")
                            } else {
                                Log.w(logTag, "appendChartPoints: SKIP historical points: ${heartRates.size}, not active any more")
                            }
                        }
                    }
                    Log.d(logTag, "appendChartPoints: skipping acceleration history loading (requireAccelerationHistory=false)")
                } finally {
                    // Running in finally clears the awaiting state even when loading throws or the
                    // coroutine is cancelled, so the UI does not stay in a waiting state.
                    heartRateCache.awaitData(false, false)
                    if (awaitingEcgHistory) {
                        ecgSamplesCache.awaitData(false)
                    }
                }
            }
            // ECG History
            if (ecgEnabled) {
                // Real ECG history is used only after a positive sample rate has cleared
                // awaitingEcgHistory; before that, the ECG view is filled from RR placeholders.
                if (!awaitingEcgHistory) {
                    // This launch uses lifecycleScope's default dispatcher, which is the main
                    // dispatcher in immediate mode.
                    viewLifecycleOwner.lifecycleScope.launch {
                        try {
                            ecgSamplesCache.reset()
                            ecgSamplesCache.awaitData(true)
                            if (dataPoints != null) {
                                // ecgLock is held while the ECG points are read and copied, and
                                // active is checked under the same lock.
                                dataPoints.ecgLock.withLock {
                                    val ecgPoints = dataPoints.ecgPoints
                                    if (dataPoints.active.get()) {
                                        Log.d(logTag, "appendChartPoints: historical ECG points: ${ecgPoints.size}")
                                        val ecgList = ArrayList<ECGDataPoint>(ecgPoints.size).apply {
                                            // Each value is scaled by 0.001, so a yv of 1500
                                            // becomes 1.5f.
                                            ecgPoints.forEach { add(ECGDataPoint(it.yv * 0.001f)) }
                                        }
                                        val samples = EcgEvent.Samples(ecgList)
                                        ecgSamplesCache.addSamples(samples)
                                    } else {
                                        Log.w(logTag, "appendChartPoints: SKIP historical ECG points: ${ecgPoints.size}, not active any more")
                                    }
                                }
                            }
                        } finally {
                            ecgSamplesCache.awaitData(false)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Only synchronous exceptions from the launch calls reach this handler.
            Log.e(logTag, "exception in appendChartPoints: ${e.message}")
        } finally {
            Log.d(logTag, "appendChartPoints() finished")
        }
    }

    /**
     * HeartDataListener
     */
    override fun appendChartPoint(point: HeartRatePoint) {
        // Each live point is posted to the main thread as a single Point event.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            heartRateCache.events.tryEmit(DataEvent.Point(point))
        }
    }

    /**
     * HeartDataListener
     */
    override fun clearHeartRateData() {
                // Resets both caches, then raises the awaiting flags on both so the UI waits for
                // new data.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    // ecgEnabled is read once; when set, placeholder mode is restored until the
                    // next positive sample rate.
                    val requireEcg = ecgEnabled
                    heartRateCache.reset()
                    ecgSamplesCache.reset()
                    heartRateCache.awaitData(true, true)
                    ecgSamplesCache.awaitData(true)
                    Log.i(logTag, "onBeforeRecording: reset caches done")
                    if (requireEcg) {
                        awaitingEcgHistory = true
                    }
                }
    }

    /**
     * The awaiting flags are cleared before Stopped is emitted; the heart-rate collector only logs
     * Stopped.
     */
    override fun setConnected(connected: Boolean) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            Log.i(logTag, "onAfterRecording: connected=$connected, notifications=false")
            heartRateCache.awaitData(false, false)
            ecgSamplesCache.awaitData(false)
            heartRateCache.events.tryEmit(DataEvent.Stopped(connected))
        }
    }

    /**
     * When [fixedHeartRate] returns not null - each point will be treated as horizontal line at this manual level
     * */
    protected open val fixedHeartRate: Float?
        get() = null

    /**
     * Samples are converted on the main thread; each voltage is scaled by 0.001, so 800 becomes
     * 0.8f.
     */
    fun onEcgSamples(samples: ArrayList<PolarEcgData.PolarEcgDataSample>) {
        if (!ecgEnabled)
            return
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val converted = ArrayList<ECGDataPoint>(samples.size)
            for (i in samples.indices) {
                converted.add(ECGDataPoint(samples[i].voltage * 0.001f))
            }
            ecgSamplesCache.addSamples(EcgEvent.Samples(converted))
        }
    }

    /**
     * Only a positive rate switches off placeholder mode, and only clearHeartRateData switches it
     * back on. Zero or negative rates are still emitted, although the ECG collector ignores
     * SampleRate events.
     */
    fun onEcgSampleRate(sampleRate: Int) {
        if (!ecgEnabled)
            return
        // The flag changes synchronously, before the event is emitted, so heart-rate events
        // already in flight stop producing placeholders.
        if (sampleRate>0) {
            awaitingEcgHistory = false
        }
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            ecgSamplesCache.events.tryEmit(EcgEvent.SampleRate(sampleRate))
        }
    }

    fun onAcceleration(accelerationData: AccelerationDataPair) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // acceleration history is not required, so the samples are not stored
        }
    }

    /**
     * Works like appendChartPoints, but with an in-memory list and no active check. Its ECG branch
     * only resets the ECG cache and toggles the awaiting state; it adds no samples.
     */
    fun applyImportedHeartRateData(importedPoints: List<HeartRatePoint>) {
        Log.d(logTag, "applyImportedHeartRateData: Starting application of ${importedPoints.size} imported heart rate points")
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                try {
                    heartRateCache.reset()
                    if (awaitingEcgHistory) {
                        ecgSamplesCache.awaitData(true)
                    }
                    Log.d(logTag, "applyImportedHeartRateData: Applying ${importedPoints.size} imported points")
                    val batch = DataEvent.Batch(importedPoints)
                    heartRateCache.events.tryEmit(batch)
                    Log.d(logTag, "applyImportedHeartRateData: Successfully applyed ${importedPoints.size} points")
                } finally {
                    heartRateCache.awaitData(false, false)
                    if (awaitingEcgHistory) {
                        ecgSamplesCache.awaitData(false)
                    }
                }
            }
        // Reached only after a real sample rate has arrived; otherwise ECG keeps its placeholder
        // samples.
        if (ecgEnabled && !awaitingEcgHistory) {
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    ecgSamplesCache.reset()
                    ecgSamplesCache.awaitData(true)
                    Log.d(logTag, "applyImportedHeartRateData: Processing ECG data for ${importedPoints.size} points")
                } finally {
                    ecgSamplesCache.awaitData(false)
                }
            }
        }
    }

    /**
     * Clears only heart-rate data; the ECG cache is left as it is.
     */
    fun resetHeartRateCache() {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    heartRateCache.reset()
                    Log.d(logTag, "resetHeartRateCache: done")
                }
    }

    /**
     * Configures the chart for a heart-rate tick series with one sub-chart and no legend, grid or
     * labels. It adds the HRLineChart render, plus BreathCycle when isEcgEnabled is true, which is
     * separate from ecgEnabled. A null argument is stored as null, so no collector will start.
     */
    fun initChart(chartFragment: ChartFragment?, isEcgEnabled: Boolean) {
        chartFragment?.apply {
            this.configProvider = this@BaseFragmentWithChart.configProvider

            // The dark-theme choice comes from the dark_theme_available boolean resource.
            Dict.setDarkTheme(this@BaseFragmentWithChart.resources.getBoolean(R.bool.dark_theme_available))
            // Inside apply this resolves to the chart's configProvider, the same object assigned
            // just above.
            configProvider!!.chartConfig.apply {
                showLegend = false
                showGrid = false
                showLabels = false
                showMinorGrid = false
            }

            resetSubCharts(1)
            currentPeriod = Period.TICK
            setFreezeScaleAndRange(false, false)
            reloadInstrument("HeartRate")
            configProvider!!.chartConfig.title = "Heart Rate"
            addRenderThread(Render.create("HRLineChart", 0, 0))
            if (isEcgEnabled) {
                addRenderThread(Render.create("BreathCycle", 0, 0))
            }
            redraw()
        }
        this.chartFragment = chartFragment
    }

    /**
     * Returns at once while a collector is active, so skipDataPoints is changed only when a new
     * collector is started. macroHistory=true makes that collector drop all data events.
     */
    fun subscribeToHeartRate(newChart: ChartFragment?, macroHistory: Boolean) {
        if (heartRateJob?.isActive ?: false) {
            return
        }

        // Set before the chart null check, so the flag changes even when no collector starts.
        skipDataPoints = macroHistory

        if (newChart == null) {
            Log.w(logTag, "subscribeToHeartRate(chart is null)")
        } else {
            // Collects on the main thread until onStop cancels the job or the view lifecycle ends.
            heartRateJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                val eventHR = heartRateCache.events
                eventHR.collect { event ->
                    Log.i(logTag, "eventHR: $event, skipDataPoints=${skipDataPoints}, thread: ${Thread.currentThread().name}")
                    when (event) {
                        is DataEvent.Batch -> {
                            if (skipDataPoints) {
                                Log.d(logTag, "DataEvent.Batch -> skip appending chart points")
                            } else {
                                val batchPoints = event.points
                                // Обновляем состояние для нескольких точек
                                with(heartRateViewModel) {
                                    // Locking on the view model keeps the fold over the batch from
                                    // interleaving with the single-point update below.
                                    synchronized(this) {
                                        // Обновляем состояние для каждой точки последовательно
                                        var currentState = uiState.value
                                        // Only the last point passes true; for a batch of 3, the
                                        // flags are false, false, true.
                                        batchPoints.forEachIndexed { index, point ->
                                            currentState = buildUiState(point, currentState, index == batchPoints.size - 1)
                                        }
                                        // One update per batch, so observers see a single state
                                        // change rather than one per point.
                                        uiState.update { currentState }
                                    }
                                }
                                // Отправляем все точки на график одним пакетом
                                val pointsWithDate = batchPoints.map { point ->
                                    val tickPoint = TickPoint().apply { value = point.hr.toDouble() }
                                    ChartFragmentCore.TickPointWithDate(point.date, tickPoint)
                                }

                                // The whole batch is queued at once. Batches ignore fixedHeartRate
                                // and always use tick points.
                                newChart.dataSource.enqueueMultiPoints(pointsWithDate)

                                if (refreshChartOnBatch) {
                                    newChart.updateLimitRangeRecords()
                                }

                                Log.d(logTag, "DataEvent.Batch -> appendChartPoints: ${batchPoints.size} at once")

                                // emit from rrInts of HR event into ecgSamplesCache as it is close as possible
                                if (ecgEnabled && awaitingEcgHistory) {
                                    // RR values of all points are flattened in order and the last
                                    // 20 are kept. For 5 points with 6 values each, values 11 to
                                    // 30 are used; points whose rrInts is null add nothing.
                                    val last20 = batchPoints
                                        .asSequence().map { it.rrInts } // List<ShortArray?>
                                        .filterNotNull()                // List<ShortArray>
                                        .map { it.asList() }            // List<List<Short>>
                                        .flatten()                      // List<Short>
                                        .toList()
                                        .takeLast(20)
                                    for (rrInt in last20) {
                                        try {
                                            // A failing value is logged and the loop continues
                                            // with the next one.
                                            ecgSamplesCache.addPlaceholderSamples(rrInt)
                                        } catch (e: Exception) {
                                            Log.e("EcgSamplesCache", "emitEmulatedEcgSamples: Invalid rrInts list: ${last20.toShortArray().contentToString()}")
                                        }
                                    }
                                }
                            }
                        }

                        is DataEvent.Point -> {
                            if (skipDataPoints) {
                                Log.d(logTag, "DataEvent.Point -> skip appending chart point")
                            } else {
                                val heartRatePoint = event.point
                                // Логика для одиночной точки
                                val fixedHr = fixedHeartRate
                                // With a fixed level, the point carries the real rate as its first
                                // value and the fixed level as its second, and it goes through
                                // enqueuePoint2Values instead of the tick queue.
                                if (fixedHr != null) {
                                    // Special case: all points have same fixed value, ignore real one
                                    val pointWithDate2 = ChartFragmentCore.Point2ValuesWithDate(
                                        heartRatePoint.date,
                                        Point2Values().apply {
                                            this.firstValue = heartRatePoint.hr.toDouble()
                                            this.setValue(1, fixedHr.toDouble())
                                        }
                                    )
                                    newChart.dataSource.enqueuePoint2Values(pointWithDate2)
                                } else {
                                    val tickPoint = TickPoint().apply { value = heartRatePoint.hr.toDouble() }
                                    val pointWithDate = ChartFragmentCore.TickPointWithDate(heartRatePoint.date, tickPoint)
                                    newChart.dataSource.enqueueTickPoint(pointWithDate)
                                }
                                if (refreshChartOnPoint) {
                                    newChart.updateLimitRangeRecords()
                                }

                                with(heartRateViewModel) {
                                    synchronized(this) {
                                        // A single live point always passes isActive = true.
                                        val newState = buildUiState(heartRatePoint, uiState.value, isActive = true)
                                        uiState.update { newState }
                                    }
                                }
                                val rrInts = heartRatePoint.rrInts
                                // emit into ecgSamplesCache as close as possible to HR event
                                if (ecgEnabled && awaitingEcgHistory && rrInts != null) {
                                    for (rrInt in rrInts) {
                                        try {
                                            ecgSamplesCache.addPlaceholderSamples(rrInt)
                                        } catch (e: Exception) {
                                            Log.e("EcgSamplesCache", "emitEmulatedEcgSamples: Invalid rrInts: ${rrInts.contentToString()}")
                                        }
                                    }
                                }
                            }
                        }

                        is DataEvent.Reset -> {
                            // Сбрасываем график
                            newChart.dataSource.enqueueRefresh()
                            // The chart queue is refreshed before the redraw, and the view model's
                            // counters and state are then reset by hand to defaults.
                            newChart.redraw()

                            // Сбрасываем ViewModel
                            with(heartRateViewModel) {
                                firstDate = null
                                pointCount = 0
                                averageHr = 0.0
                                zoneCounts.fill(0)
                                uiState.value = HeartRateUiState()
                            }

                            Log.d(logTag, "DataEvent.Reset -> chart reset")
                        }

                        is DataEvent.AwaitData -> {
                            // Only the two awaiting flags are copied into the state; everything
                            // else in the state is kept.
                            with(heartRateViewModel) {
                                uiState.update { state ->
                                    state.copy(awaitingHR = event.awaitingHR, awaitingRR = event.awaitingRR)
                                }
                                Log.d("HeartRateViewModel", "awaitData: _uiState.value.awaitingHR = ${uiState.value.awaitingHR}")
                            }
                            Log.d(logTag, "DataEvent.AwaitData = ${event.awaitingHR}, ${event.awaitingRR}")
                        }

                        is DataEvent.AccelBatch -> {
                            // Игнорируем акселерометр
                            Log.d(logTag, "DataEvent.AccelBatch -> ignoring (requireAccelerationHistory=false)")
                        }

                        is DataEvent.Stopped -> {
                            Log.i(logTag, "DataEvent.Stopped(conected=${event.connected})")
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts at most one ECG collector and only when ECG is enabled; it applies ECG events to
     * ecgViewModel.
     */
    fun subscribeToEcgSamples() {
        if (!ecgEnabled) return
        if (ecgJob?.isActive == true) return

        ecgJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val eventECG = ecgSamplesCache.events
            eventECG.collect { event ->
                when (event) {
                    is EcgEvent.Samples -> {
                        // Each sample is appended and the list trimmed to the newest maxPoints;
                        // with maxPoints 3, [a,b,c] plus d gives [b,c,d]. awaiting stays true for
                        // a sample added to an empty list and becomes false with the next sample.
                        event.samples.forEach { point ->
                            val model = ecgViewModel
                            // keep only the newest points; stop awaiting once points arrive
                            model.uiState.update { state ->
                                state.copy(
                                    points = (state.points + point).takeLast(model.maxPoints),
                                    awaiting = state.awaiting && state.points.isEmpty()
                                )
                            }
                        }
                    }

                    is EcgEvent.AwaitData -> {
                        Log.d(logTag, "EcgEvent.AwaitData = ${event.awaiting}")
                        // Only the awaiting flag changes; the points already shown are kept.
                        ecgViewModel.uiState.update { state ->
                            state.copy(awaiting = event.awaiting)
                        }
                    }

                    is EcgEvent.Reset -> {
                        // The whole state is replaced by a default ECGUiState, which clears the
                        // points.
                        ecgViewModel.uiState.update { ECGUiState() } // clear UI
                    }

                    is EcgEvent.SampleRate -> {
                    }
                }
            }
        }
    }
}
