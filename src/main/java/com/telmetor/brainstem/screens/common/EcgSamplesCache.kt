/*
 * Buffers ECG events on a shared flow that replays up to 650 events to late collectors and drops
 * the oldest when full. addSamples gives untimed batches evenly spaced times from a running sample
 * counter. reset clears the replay, emits Reset, and restarts the counter and rate, so new
 * collectors see Reset before any later samples.
 */
package com.telmetor.brainstem.screens.common

import android.util.Log
import com.telmetor.brainstem.screens.realtime.rhythm.ECGDataPoint
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

class EcgSamplesCache {
    /**
     * At 130 samples per second, stamped points are about 7.69 ms apart.
     */
    private val defaultSampleRate = 130
    val events = MutableSharedFlow<EcgEvent>(
        replay = 650,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private var sampleRate = defaultSampleRate
    /**
     * Counts across batches, so each batch's times continue where the previous batch ended.
     */
    private var sampleCount = 0L

    fun awaitData(await: Boolean) {
        events.tryEmit(EcgEvent.AwaitData(await))
    }
    fun addSamples(samples: EcgEvent.Samples) {
        if (samples.samples.isEmpty()) return

        val first = samples.samples.firstOrNull()
        // Only the first point is checked: if its time is nonzero, the whole batch keeps its own
        // times.
        if (first != null && first.timeMs == 0L) {
            // Generate evenly-spaced timestamps based on frame index, not wall-clock
            val dtMs = 1000f / sampleRate
            for (point in samples.samples) {
                // At 130 Hz, index 2 gets (2 * 7.6923).toLong() = 15 ms.
                point.timeMs = (sampleCount++ * dtMs).toLong()
            }
        }
        events.tryEmit(samples)
    }
    fun reset() {
        Log.d("EcgSamplesCache", "reset")
        events.resetReplayCache()
        events.tryEmit(EcgEvent.Reset)
        sampleRate = defaultSampleRate
        sampleCount = 0
    }
    // Emits a flat placeholder trace with short ramps at both ends
    fun addPlaceholderSamples(size: Short) {
        // Integer division, so size 1000 gives 130 points; size 0 throws ArithmeticException.
        val samples: Int = 130000 / size
        val ecgData: ECGSamples = ArrayList(samples)
        val rampLen = 5
        val y = 0f
        val minStart = -1.5f
        val range = 3.0f
        val start = y - range / 2
        val step = range / rampLen

        for (i in 0 until samples) {
            // The first six points step down from 1.5 to -1.5 in steps of 0.6, the middle stays at
            // -1.5, and the last six climb back to 1.5.
            val ramp = if (i <= rampLen) {
                start + step * (rampLen - i)
            } else if (i >= samples - rampLen - 1) {
                start + step * (i - samples + rampLen + 1)
            } else {
                minStart
            }
            ecgData.add(ECGDataPoint(ramp))
        }
        // Sent through addSamples, so the same timestamp rule applies to these points.
        addSamples(EcgEvent.Samples(ecgData))
    }
}
