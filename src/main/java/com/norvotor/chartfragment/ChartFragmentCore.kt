/*
 * Coordinates a chart's data source, its sub-charts and the background render jobs that calculate
 * them. Render threads attached through addRenderThread report to parallelJobCallback. When the
 * first overlapping job starts, the data source is locked through its dirty counter and its
 * timeline dates are snapshotted into a new DateIterator. When the last job finishes, calculated
 * results are copied into the sub-charts, the snapshot is published to the config and time scale,
 * and queued work runs. Instrument changes and refreshes that arrive while jobs are pending are
 * deferred into unsafeActions, and new work is debounced through a handler on the main looper.
 */
package com.norvotor.chartfragment

import actions.ProviderTask
import actions.UnsafeAction
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.util.TypedValue
import androidx.fragment.app.Fragment
import com.norvotor.chartfragment.configs.ChartConfig
import com.norvotor.chartfragment.configs.ConfigProvider
import com.norvotor.chartfragment.data.DataSource
import com.norvotor.chartfragment.data.DelayedQueueProcessor
import com.norvotor.chartfragment.data.Point2Values
import com.norvotor.chartfragment.data.TickPoint
import com.norvotor.chartfragment.render.RenderWithThread
import com.norvotor.chartfragment.scales.DateIterator
import com.norvotor.chartfragment.scales.NullDateIterator
import com.norvotor.chartfragment.scales.TimeScale
import com.norvotor.chartfragment.types.Instrument
import com.norvotor.chartfragment.types.ParallelWorkCallback
import com.norvotor.chartfragment.types.ParallelWorkCommand
import com.norvotor.chartfragment.types.Period
import com.norvotor.chartfragment.types.PrepContext
import com.norvotor.chartfragment.types.pointCount
import com.norvotor.chartfragment.types.UnoMoveInfo
import java.util.Date

/**
 * Subclasses supply redraw(). dataSource, subChartList and configProvider are lateinit, so each
 * must be assigned before any callback or public method reads it.
 */
abstract class ChartFragmentCore: Fragment() {

    // Public interface
    lateinit var dataSource: DataSource
    lateinit var subChartList: SubChartList
    lateinit var configProvider: ConfigProvider
    val timeScale = TimeScale()
    /**
     * Replaced each time a first parallel job starts. While it is null,
     * publishCachedRawPointsCount does nothing.
     */
    var dateIterator: DateIterator? = null

    /**
     * Deferred actions are queued here while jobs are running or published. They run in insertion
     * order at the end of onParallelWorkDone and are then cleared.
     */
    val unsafeActions = ArrayList<Runnable>()

    /**
     * runningCount and finishedCount are kept by the ParallelWorkCallback base class, and each
     * override calls super before it reads them.
     */
    val parallelJobCallback = object : ParallelWorkCallback() {
        override fun onWorkStarted() {
            super.onWorkStarted()
            // Every started job increments dataSource.dirty and every finished job decrements it,
            // so dirty stays above zero, meaning locked, while any job runs.
            dataSource.dirty++
            val needCache = runningCount == 1
            if(needCache) {
                cacheRawPointsCount()
            }
            Log.d("CustomRender", "onJobStarted: active = ${runningCount}, locks = ${dataSource.dirty}")
        }
        override fun onCallbackDone() {
            super.onCallbackDone()
            Log.d("CustomRender", "onJobPublished: ready = ${finishedCount}, locks = ${dataSource.dirty}")
            if(finishedCount < 0) {
                logError("RenderWithWorkThread", "onJobPublished(): number of ready renders < 0")
            }
        }
        override fun onWorkFinished() {
            super.onWorkFinished()
            dataSource.dirty--
            Log.d("CustomRender", "onJobFinished: active = ${runningCount}, ready = ${finishedCount}, locks = ${dataSource.dirty}")
            // The last job to finish closes the batch: results are copied, counts are published
            // and deferred actions run.
            if(runningCount == 0) {
                onParallelWorkDone()
            }
        }
        override fun onComplete() {
            redraw()
        }
    }

    /**
     * The copy step runs only if at least one job published. Example: three jobs finish,
     * finishedCount is 3, and CopyCalculated is dispatched; the following check logs if
     * finishedCount is still above zero afterwards. The queue processor and unsafe actions run
     * either way.
     */
    private fun onParallelWorkDone() {
        Log.d("ChartFragmentCore", "onParallelWorkDone()")
        if(parallelJobCallback.runningCount == 0 && parallelJobCallback.finishedCount > 0) {
            subChartList.dispatchParallelWork(ParallelWorkCommand.CopyCalculated)
            if(parallelJobCallback.finishedCount > 0) {
                Log.e("RenderWithWorkThread", "parallelWork(): a Ready render after all just been published")
            }
            Log.d("ChartFragmentCore", "locks = ${dataSource.dirty}")
            if(dataSource.dirty > 0) {
                Log.e("ChartFragmentCore", "dataSource must be UnLocked")
            }
            // Publishing after the copy keeps totalCount and the time scale's dates in line with
            // the results just copied.
            publishCachedRawPointsCount()
            Log.d("CustomRender", "publishCachedRawPointsCount(): config.totalCount = ${getConfig().chartConfig.totalCount}, revStart= ${getConfig().chartConfig.revStart}")
            redraw()
        }
        // Hand the data source's queued work to the main thread
        dataSource.chartFragment.runOnMainThread(DelayedQueueProcessor(dataSource))
        // Runs last, so deferred instrument changes and resets act on a state with no running
        // jobs.
        performUnsafeActions()
    }

    /**
     * Each queued action runs exactly once, in insertion order, and the list is then emptied.
     */
    private fun performUnsafeActions() {
        val actions = unsafeActions
        if (actions.isNotEmpty()) {
            Log.d("ChartFragmentCore", "performUnsafeActions()")
        }
        actions.forEach { it.run() }
        actions.clear()
    }

    /**
     * Builds a fresh iterator bound to the current chart config with an empty date list. If the
     * data source is not locked, no dates are copied.
     */
    private fun cacheRawPointsCount() {
        if (dataSource.dirty <= 0) {
            Log.e("ChartFragmentCore", "cacheRawPointsCount(): dataSource must be Locked")
        }
        val config = getConfig().chartConfig
        val iterator = DateIterator()
        iterator.config = config
        iterator.dates = ArrayList(0)
        dateIterator = iterator
        // Cache the dates of the time series while the data source is locked
        Log.d("DateIterator", "cacheTimeline")
        if (dataSource.dirty > 0) {
            // Example: 250 points in the series for the current period give a size of 250 and 250
            // dates, one per index; a missing point adds null.
            iterator.size = dataSource.getTimeSeries(dataSource.period).points.size
            Log.d("DateIterator", "rawPoints = ${iterator.size}")
            val dates = iterator.dates
            dates.clear()
            dates.ensureCapacity(iterator.size)
            for (i in 0 until iterator.size) {
                val point = dataSource.getTimeSeries(dataSource.period).getMultiPoint(i)
                dates.add(point?.date)
            }
        }
        Log.d("CustomRender", "cacheRawPointsCount(): calcRawPoints = ${dateIterator?.size}, config.totalCount = ${getConfig().chartConfig.totalCount}, revStart= ${getConfig().chartConfig.revStart}")
    }
    private fun publishCachedRawPointsCount() {
        if (dateIterator != null) {
            getConfig().chartConfig.totalCount = dateIterator!!.size
            timeScale.dates = dateIterator!!
        }
    }

    // Internal objects
    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * scheduleParallelWork posts this one instance, which lets removeCallbacks cancel the pending
     * post.
     */
    val scheduleRunnable = ProviderTask(this, 10)
    val parallelWorkDelay = 100L

    /**
     * Last time refreshThrottled was called, in elapsedRealtime milliseconds; it is compared
     * against minRefreshInterval.
     */
    var lastRequestTime: Long = 0L
    val minRefreshInterval = 1000L // milliseconds

    // Flags
    var dirty = false;

    // Public painting
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val padding = 5
    val proximityBase = 20
    /**
     * Evaluated once on first access from proximityBase through chartConfig.dp, so later config
     * changes do not alter it.
     */
    val proximityThreshold = lazy { getConfig().chartConfig.dp(proximityBase) }

    // Draw modifiers
    val renderDelay = 500

    // Events handler
    fun onPointUpdate(newPoint: Boolean?) {
        // Example: newPoint true, pointCount 120 and visibleCount 60 move revStart from 0 to 1
        // and, if an offset is set, lower offsetIndex by one. With a null or false newPoint, or no
        // sub-charts, nothing shifts, but work is still scheduled.
        Log.d("ChartFragmentCore", "onPointUpdate")
        val charts = subChartList.subCharts
        val context: PrepContext? = if (charts.isEmpty()) null else charts[0].prepContext
        if (context != null && newPoint != null && newPoint && context.pointCount > context.visibleCount) {
            getConfig().chartConfig.revStart++
            if (getConfig().chartConfig.hasOffset()) {
                getConfig().chartConfig.offsetIndex--
            }
        }
        scheduleParallelWork()
    }
    data class Point2ValuesWithDate(val date: Date, val point: Point2Values)
    data class TickPointWithDate(val date: Date, val point: TickPoint)

    /**
     * Creates the handler lazily from the context's main looper. If there is no context and no
     * handler yet, the runnable is dropped without notice.
     */
    fun runOnMainThread(runnable: Runnable) {
        if(mainHandler == null) {
            val looper =  context?.getMainLooper() ?: return
            mainHandler = Handler(looper);
        }
        mainHandler?.post(runnable)
    }

    companion object  {
        /**
         * Lives in the companion, so all ChartFragmentCore instances share it; Volatile makes the
         * assignment visible across threads.
         */
        @Volatile
        var mainHandler: Handler? = null;


        /**
         * Debounces work: each call cancels the pending task and reposts it after 100 ms, so a
         * burst of calls yields a single run 100 ms after the last call.
         */
        fun ChartFragmentCore.scheduleParallelWork() {
            val delay = parallelWorkDelay
            Log.d("ChartFragmentCore", "scheduleParallelWork()")
            uiHandler.removeCallbacks(scheduleRunnable)
            uiHandler.postDelayed(scheduleRunnable, delay)
        }

        fun computeHeaderHeight(config: ChartConfig): Float {
            // Adds dp(3), twice dp(5), another dp(5) and 13 sp converted with the config's display
            // metrics. The sum is stored in config.headerHeight and also returned.
            config.headerHeight = config.dp(3) + (config.dp(5) * 2 + (config.dp(5) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, config.displayMetrics)))
            return config.headerHeight
        }
    }

    /**
     * Points the data source at the current config, resets range state and empties the sub-charts,
     * then requests the instrument. A null code requests an Instrument built from an empty string.
     */
    fun reloadInstrument(code: String? = null) {
        // Reload the actual instrument
        if(dataSource.config !== getConfig().chartConfig) {
            dataSource.config = getConfig().chartConfig
        }
        resetConfig(code);

        // Request the instrument now when no parallel work is pending, else once the current works finish
        if (parallelJobCallback.runningCount == 0 && parallelJobCallback.finishedCount == 0) {
            requestImpl(Instrument(code ?: ""), false)
        } else {
            // Keeps the code and the false flag so performUnsafeActions can issue the request once
            // jobs are done.
            val action = UnsafeAction(this, code, false)
            Log.d("ChartFragmentCore", "scheduleUnsafeActions()")
            unsafeActions.add(action);
        }

        scheduleParallelWork() // restart parallel works as soon as the code is changed
        redraw()
    }

    /**
     * Only queues the refresh on the data source; redraw shows the current state straight away.
     */
    fun refreshDataSource() {
        dataSource.enqueueRefresh()
        redraw()
    }

    /** Bar period of the data source. */
    var currentPeriod: Period
        get() = dataSource.period
        set(value) {
            dataSource.period = value
        }

    /** scale keeps the value scale at its width (right side), range keeps the left edge. */
    fun setFreezeScaleAndRange(scale: Boolean, range: Boolean) {
        getConfig().chartConfig.fixedRight = scale
        getConfig().chartConfig.fixedLeft = range
    }

    /**
     * Shows every point (resetRange) once the points queued so far are in the series and the
     * calculation that follows has published them, so a loaded history is shown whole.
     */
    fun updateLimitRangeRecords() {
        // The slot action runs when the data source processes its queue, and it only adds
        // resetRange to unsafeActions. The reset therefore waits for the next onParallelWorkDone.
        dataSource.actionQueue.add(DataSource.SlotAction { unsafeActions.add(Runnable { resetRange() }) })
        runOnMainThread(DelayedQueueProcessor(dataSource))
    }

    // Events handling
    override fun onPause() {
        super.onPause()
        Log.d("DataSource", "pauseRequests")
        val agents = dataSource.agents
        for (i in agents.indices) {
            val agent = agents[i]
            if (i > dataSource.slotCount - 1) {
                break
            }
        }
    }
    override fun onResume() {
        super.onResume()
        Log.d("DataSource", "resumeRequests")
        val agents = dataSource.agents
        for (i in agents.indices) {
            val agent = agents[i]
            if (i > dataSource.slotCount - 1) {
                break
            }
        }
    }

    // Config adapter
    fun resetConfig(code: String?) {
        // Returns the view to its start: offsetIndex -1, lastValue NaN, revStart 0 and a bar count
        // of 60. Then the sub-charts and the cached timeline are emptied, and the time scale gets
        // the shared empty iterator until the next publish.
        getConfig().chartConfig.offsetIndex = -1
        getConfig().chartConfig.lastValue = Float.NaN
        val config = getConfig().chartConfig
        config.revStart = 0
        config.barCount = 60
        if (code != null) {
            getConfig()
            getConfig()
        }

        subChartList.dispatchParallelWork(ParallelWorkCommand.SetEmpty)
        // Clears the snapshot in place, so any holder of the same iterator also sees zero points.
        dateIterator?.let {
            it.size = 0
            it.dates.clear()
        }
        timeScale.dates = NullDateIterator.EMPTY
    }
    fun resetRange() {
        // Scrolls back to the start and widens the range to every point plus the extra slots.
        val config = getConfig().chartConfig
        config.revStart = 0
        // For example, totalCount 100 and extraCount 5 give barCount 105.
        config.barCount = config.totalCount + config.extraCount
    }

    fun getConfig(): ConfigProvider {
        return configProvider ?: throw IllegalStateException("ConfigProvider must be set")
    }

    // Agent adapter
    fun requestImpl(instrument: Instrument, repeat: Boolean) {
        // Switches the instrument while keeping the current bar period.
        dataSource.changeInstrument(instrument, dataSource.period)
        if(repeat) {
            dataSource.agents[0]
        }
    }

    fun refreshThrottled() {
        // The tick period never refreshes through this path.
        if (Period.TICK != dataSource.period) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // ignore refreshes that follow the previous one too closely
            val throttled = elapsedRealtime - lastRequestTime < minRefreshInterval
            // lastRequestTime is updated even when a call is throttled. Example: calls at t, t+600
            // and t+1200 ms ignore both later calls, because each gap is only 600 ms.
            lastRequestTime = elapsedRealtime
            if (!throttled) {
                resetConfig(null)
                redraw()
                if (parallelJobCallback.runningCount == 0 && parallelJobCallback.finishedCount == 0) {
                    dataSource.reset()
                } else {
                    // While work is pending, a ProviderTask is queued in place of resetting the
                    // data source now.
                    val action = ProviderTask(this, 9)
                    Log.d("ChartFragmentCore", "scheduleUnsafeActions()")
                    unsafeActions.add(action)
                }
            }
        }
    }

    // ConfigProvider adapter implementation
    fun isInVisibleRange(timestamp: Float): Boolean {
        // Inclusive window from upperBound minus rangeSize to upperBound. Example: upperBound 1000
        // and rangeSize 200 accept 800 and 1000 but reject 799.
        val start = getConfig().chartConfig.upperBound - getConfig().chartConfig.rangeSize
        val end = getConfig().chartConfig.upperBound
        return timestamp <= end && start <= timestamp
    }

    // RenderThread adapter implementation
    fun addRenderThread(renderThread: RenderWithThread) {
        // Wires the render to provider 0, the shared job callback and the config, then attaches it
        // to the first sub-chart. It throws IllegalArgumentException without provider 0, and
        // subCharts must be non-empty.
        val dataProvider = dataSource.getProvider(0) ?: throw IllegalArgumentException("dataProvider is not set")
        renderThread.dataProvider = dataProvider
        renderThread.workCallback = parallelJobCallback
        renderThread.configProvider = getConfig()
        subChartList.subCharts[0].renders.add(renderThread)
        scheduleParallelWork() // restart parallel works as soon as the new render-thread is added
        scheduleParallelWork() // restart parallel works as soon as the new render-thread is added
    }

    // SubChartList adapter
    fun subCharts(): SubChartList {
        return subChartList
    }
    // Other adapter
    fun resetSubCharts(state: Int) {
        // Stores the new layout state, then drops every sub-chart's render cache and the time
        // scale's gradient and text height, so the next draw starts without them.
        getConfig().chartConfig.layoutState = state

        subChartList.subCharts.forEach { subChart ->
            subChart.renderCache = null
        }

        timeScale.gradient = null;
        timeScale.textHeight = -1;
    }

    // Handlers adapter implementation
    fun captureMoveInfo(moveInfo: UnoMoveInfo) {
        // Fills the move info only while endIndex is zero or negative, so a filled capture is not
        // overwritten. It stores revStart, barCount and the scale factor as both divisor and
        // scale, with a wall-clock timestamp in milliseconds.
        if(moveInfo.endIndex <= 0) {
            val start = getConfig().chartConfig.revStart
            val end = getConfig().chartConfig.barCount
            val zoom = getConfig().chartConfig.scaleFactor

            moveInfo.startIndex = start
            moveInfo.endIndex = end
            moveInfo.divisor = zoom
            moveInfo.scale = zoom
            moveInfo.timestamp = System.currentTimeMillis()
        }
    }

    /**
     * Called from the callback's onComplete and after the state changes above; the subclass
     * decides how drawing happens.
     */
    abstract fun redraw()

}
