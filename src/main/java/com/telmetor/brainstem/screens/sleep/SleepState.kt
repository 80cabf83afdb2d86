/*
 * Holds optional analysis data and a calculating flag; withSleepAnalysisData returns a copy that
 * replaces only the data.
 */
package com.telmetor.brainstem.screens.sleep

data class SleepState(
    val sleepAnalysisData: SleepAnalysisData?,
    val isCalculating: Boolean
) {
    fun withSleepAnalysisData(data: SleepAnalysisData?) = copy(sleepAnalysisData = data)
}
