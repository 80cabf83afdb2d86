package com.telmetor.brainstem.screens.common

import android.util.Log
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class HeartRateCache {
    /**
     * Keeps up to 72000 events for late collectors; DROP_OLDEST means tryEmit always succeeds,
     * dropping the oldest.
     */
    private val mutableEvents = MutableSharedFlow<DataEvent>(
        replay = 72000,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val events: SharedFlow<DataEvent> = mutableEvents.asSharedFlow()

    fun awaitData(awaitingHR: Boolean, awaitingRR: Boolean) {
        mutableEvents.tryEmit(DataEvent.AwaitData(awaitingHR, awaitingRR))
    }

    fun reset() {
        Log.d("HeartRateCache", "reset")
        // Replay is cleared before Reset so new collectors start from Reset.
        mutableEvents.resetReplayCache()
        mutableEvents.tryEmit(DataEvent.Reset)
    }
}
