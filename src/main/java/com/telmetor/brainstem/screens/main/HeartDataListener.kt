package com.telmetor.brainstem.screens.main

import com.telmetor.brainstem.common.model.HeartRatePoint

/**
 * A screen that charts heart data and is told when a recording starts and ends.
 */
interface HeartDataListener {
    fun appendChartPoint(point: HeartRatePoint)

    /** A recording starts. */
    fun clearHeartRateData()

    /** A recording ended; connected tells whether the sensor is still connected. */
    fun setConnected(connected: Boolean)
}
