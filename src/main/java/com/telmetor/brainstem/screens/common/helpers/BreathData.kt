package com.telmetor.brainstem.screens.common.helpers

sealed class BreathData {
    data object Empty : BreathData()
    data class Data(
        val startTime: Long,
        val breathRate: Float,
        val points: List<Float>
    ) : BreathData() {
        /**
         * Copies startTime and breathRate and replaces only the point list.
         */
        fun withPoints(points: ArrayList<Float>) = Data(startTime, breathRate, points)
    }
}
