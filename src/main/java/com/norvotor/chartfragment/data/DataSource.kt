/*
 * Owns the chart's single time series and the per-slot agents and providers that read it. Incoming
 * points and refresh requests are wrapped as tasks and added to actionQueue. Each enqueue also
 * posts a DelayedQueueProcessor to the main thread. Only agent slot 0 is set in this class, and
 * getTimeSeries serves only the current period. changeInstrument compacts the old series, empties
 * the queue and notifies provider 0 before it installs the new agent.
 */
package com.norvotor.chartfragment.data

import actions.ProviderTask
import android.util.Log
import com.norvotor.chartfragment.ChartFragment
import com.norvotor.chartfragment.ChartFragmentCore
import com.norvotor.chartfragment.configs.ChartConfig
import com.norvotor.chartfragment.types.Instrument
import com.norvotor.chartfragment.types.Period
import tasks.SeriesTask
import java.util.concurrent.ConcurrentLinkedQueue

class DataSource(val chartFragment: ChartFragment) {
    /**
     * Built on the first getTimeSeries call and then kept for the lifetime of this object;
     * compactSeries changes it in place.
     */
    val mainTimeSeries = lazy { TimeSeries() }
    /**
     * Both arrays have 128 slots. reset only looks at agents below slotCount.
     */
    val agents = kotlin.arrayOfNulls<NullInstrumentAgent>(128)
    val providers = Array<RawDataProvider?>(128) {null}
    /**
     * ConcurrentLinkedQueue accepts adds from several threads without locking.
     */
    val actionQueue: ConcurrentLinkedQueue<SlotAction> = ConcurrentLinkedQueue()
    val slotCount = 6
    var config = ChartConfig()
    var period = DEFAULT_PERIOD

    class SlotAction(val task: Runnable)

    @Volatile var dirty = 0

    fun reset() {
        if (period != Period.TICK) {
            for((index, agent) in agents.withIndex()) {
                if (index < slotCount && agent != null) {
                    // period is updated only after changeInstrument runs. compactSeries inside it
                    // reads the series using the old agent's period, and getTimeSeries throws
                    // unless that period equals this.period.
                    changeInstrument(agent.instrument, Period.TICK)
                    period = Period.TICK
                }
            }
            period = Period.TICK
        }
    }

    /**
     * Creates and caches a provider the first time a slot is requested. A negative n returns null.
     * An n of 128 or more throws ArrayIndexOutOfBoundsException when the new provider is stored.
     */
    fun getProvider(n: Int): RawDataProvider? {
        var provider = providers.getOrNull(n)
        if (provider == null && n >= 0) {
            provider = RawDataProvider(this, n)
            providers[n] = provider
        }
        return provider
    }

    // The number selects the operation the series task performs.
    fun enqueuePoint2Values(point: ChartFragmentCore.Point2ValuesWithDate) {
        val task = SeriesTask(11, this, point)
        actionQueue.add(SlotAction(task))
        // Each enqueue posts its own processor, so several can be posted for a single batch of
        // queued tasks.
        chartFragment.runOnMainThread(DelayedQueueProcessor(this))
    }
    fun enqueueTickPoint(pointDate: ChartFragmentCore.TickPointWithDate) {
        val task = SeriesTask(9, this, pointDate)
        actionQueue.add(SlotAction(task))
        chartFragment.runOnMainThread(DelayedQueueProcessor(this))
    }

    fun enqueueMultiPoints(items: List<ChartFragmentCore.TickPointWithDate>) {
        val task = SeriesTask(10, this, items)
        actionQueue.add(SlotAction(task))
        chartFragment.runOnMainThread(DelayedQueueProcessor(this))
    }

    fun enqueueRefresh() {
        val task = ProviderTask(this, 13)
        actionQueue.add(SlotAction(task))
        chartFragment.runOnMainThread(DelayedQueueProcessor(this))
    }

    /**
     * Only provider 0 is notified, and only when it has live subscribers. impulse is passed
     * unchanged to onPointUpdate.
     */
    fun onDataReady(impulse: Boolean?) {
        if (providers[0] != null && providers[0]!!.countSubscribers() > 0) {
            if ((providers[0]?.countSubscribers() ?: 0) > 0) {
                providers[0]?.dispatchEvent(DataProvider.Event.Update)
                chartFragment.onPointUpdate(impulse)
            }
        }
    }

    /**
     * Throws IllegalStateException when the main agent exists but has no period. With no agent it
     * skips compaction and goes straight to the provider notification.
     */
    fun compactSeries() {
        val mainAgent = agents[0]
        val ts = if (mainAgent == null) {
            null
        } else
            mainAgent.period?.run { getTimeSeries(this) }
                ?: throw IllegalStateException("Period is not set")
        if (ts != null) {
            val points = ts.points
            for (mp in points) {
                val pack = mp.points
                // Slot 0 is cleared in every pack, and empty packs are grown to [null]. For
                // example, [p, q] becomes [null, q] and is kept. [p] becomes [null], and [] also
                // becomes [null]; the next loop removes both.
                if (pack!!.size > 0 && pack[0] != null) {
                    if (pack.size > 0)
                        pack[0] = null
                } else if (pack.size <= 0) {
                    val newPack = kotlin.arrayOfNulls<Point>(1)
                    System.arraycopy(pack, 0, newPack, 0, pack.size)
                    mp.points = newPack
                }
            }
            var removed = false
            val it = points.iterator()
            while (it.hasNext()) {
                // all returns true on an all-null pack, so such MultiPoints are removed.
                if (it.next().points!!.all { it == null }) {
                    it.remove()
                    removed = true
                }
            }
            if (removed) {
                // indexByTime maps each date to its list position, so it is rebuilt after removals
                // shift those positions.
                val ind = ts.indexByTime
                ind.clear()
                for ((index, mp) in points.withIndex()) {
                    ind[mp.date] = index
                }
            }
        }
        if (providers[0] != null) {
            // Provider 0's task is posted to the main thread, and the fragment is told to update
            // with a null impulse.
            chartFragment.runOnMainThread(ProviderTask(providers[0]!!, 12))
            chartFragment.onPointUpdate(null)
        }
    }

    fun changeInstrument(instrument: Instrument, period: Period) {
        // compactSeries has to run while agents[0] still holds the old agent, because it reads the
        // series through that agent.
        compactSeries()
        if (agents[0] != null)
            agents[0] = null
        // Drops every queued task, including any that have not run yet.
        actionQueue.removeAll { true }
        Log.d("ChartFragmentCore", "onInstrumentChange")
        providers[0]?.dispatchEvent(DataProvider.Event.UpdateInstrument)
        // An empty symbol leaves slot 0 without an agent, so every provider over this slot reports
        // size 0.
        if (instrument.symbol.isEmpty())
            return
        val agent = NullInstrumentAgent().apply {
            this.instrument = instrument
            this.period = period
        }
        if (slotCount >= 0)
            agents[0] = agent
        else
            throw IllegalStateException("Invalid agent.slot")
    }

    /**
     * Only the current period is served; asking for any other period throws IllegalStateException.
     */
    fun getTimeSeries(period: Period): TimeSeries {
        if (period != this.period)
            throw IllegalStateException("Only one period is available: no more caching other periods")
        return mainTimeSeries.value
    }

    companion object {
        val DEFAULT_PERIOD: Period = Period.DAY
    }
}
