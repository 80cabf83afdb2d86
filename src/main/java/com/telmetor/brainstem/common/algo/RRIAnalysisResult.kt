/*
 * Bundles the detected interval jumps and fast runs from one analysis.
 */
package com.telmetor.brainstem.common.algo

data class RRIAnalysisResult(
    val changes: List<RRIChange>,
    val runs: List<HeartRateRun>
)
