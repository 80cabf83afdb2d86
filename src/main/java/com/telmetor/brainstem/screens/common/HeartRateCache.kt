/*
 * Holds heart-rate events on a shared flow that replays up to 72000 events and drops the oldest
 * when full; reset clears that history and emits Reset, so new collectors start from it.
 */
package com.telmetor.brainstem.screens.common

import android.util.Log
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

class HeartRateCache {
    val events = MutableSharedFlow<DataEvent>(
        replay = 72000,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun awaitData(awaitingHR: Boolean, awaitingRR: Boolean) {
        events.tryEmit(DataEvent.AwaitData(awaitingHR, awaitingRR))
    }

    fun reset() {
        Log.d("HeartRateCache", "reset")
        events.resetReplayCache()
        events.tryEmit(DataEvent.Reset)
    }
}
