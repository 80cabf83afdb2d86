/*
 * Keeps the CvvHr chart state in a process-wide StateFlow. The state is seeded once, on first
 * access to the object, with points loaded from the CvvHr data file, or with an empty list if that
 * file does not exist.
 */
package com.telmetor.brainstem.screens.sleep.sleep_metrics

import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

object CvvHrRepository {
    val mutableState = MutableStateFlow(
        CvvHrState().run {
            val dataPointStorage = DataPointStorage.instanceForCvvHr
            copy(
                dailyPoints = if (dataPointStorage.isDataFileExists()) {
                    dataPointStorage.loadDataPoints(2)
                } else {
                    emptyList()
                }
            )
        }
    )
    /**
     * A read-only view for collectors; writes go through mutableState.
     */
    val state = mutableState.asStateFlow()
}
