/*
 * Sealed set of ECG stream events that EcgSamplesCache puts on its replaying shared flow.
 */
package com.telmetor.brainstem.screens.common

import com.telmetor.brainstem.screens.realtime.rhythm.ECGDataPoint

typealias ECGSamples = ArrayList<ECGDataPoint>

sealed class EcgEvent {
    data class Samples(val samples: ECGSamples) : EcgEvent()
    // Rate in samples per second; EcgSamplesCache starts at 130.
    data class SampleRate(val rate: Int) : EcgEvent()
    data object Reset : EcgEvent()
    data class AwaitData(val awaiting: Boolean) : EcgEvent()
}
