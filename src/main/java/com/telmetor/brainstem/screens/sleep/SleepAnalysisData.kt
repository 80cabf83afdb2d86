/*
 * Gathers all the sleep-analysis results for one session into a single holder with read-only
 * properties.
 */
package com.telmetor.brainstem.screens.sleep

import com.telmetor.brainstem.common.algo.HeartRateRun
import com.telmetor.brainstem.common.algo.RRIChange
import com.telmetor.brainstem.screens.sleep.sleep_rhythms.DipSpikeEvent

/**
 * Each part defaults to null, so callers can fill in only the results they have and use copy to
 * add others later.
 */
data class SleepAnalysisData(
    val hypnogramData: HypnogramData? = null,
    val cardiovascularData: CardiovascularData? = null,
    val vascularRhythmData: VascularRhythmData? = null,
    val sleepMetrics: SleepMetrics? = null,
    val rriChanges: List<RRIChange>? = null,
    val heartRateRuns: List<HeartRateRun>? = null,
    val dipSpikeEvents: List<DipSpikeEvent>? = null,
    val movements: List<Movement>? = null
)
