package com.telmetor.brainstem.screens.main

import com.telmetor.brainstem.common.model.HeartRatePoint

/**
 * A screen that charts heart data and is told when a recording starts and ends.
 */
interface HeartDataListener {
    fun appendChartPoint(point: HeartRatePoint)

    fun onBeforeRecording()

    fun onAfterRecording(connected: Boolean)
}
