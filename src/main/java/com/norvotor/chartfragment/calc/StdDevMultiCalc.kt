package com.norvotor.chartfragment.calc

import kotlin.math.sqrt

/**
 * Standard deviation of the last period values around a moving average of the chosen method.
 * NaN until period values have been added.
 */
class StdDevMultiCalc(period: Int) : LastNCalc(period) {

    enum class MethodType { Sma, Ema, Wma }

    private var average: XmaCalc = SmaCalc(period)

    fun reset(period: Int, methodType: MethodType) {
        initPeriod(period)
        average = when (methodType) {
            MethodType.Sma -> SmaCalc(period)
            MethodType.Ema -> EmaCalc(false, period, EmaCalc.FLAG_NO_HISTORY)
            MethodType.Wma -> WmaCalc(period).also { it.reset(period) }
        }
    }

    /** Adds the value (NaN is skipped) and returns the deviation of the window. */
    fun addAndGetStdDev(value: Double): Double {
        if (value.isNaN()) return stdDev()
        push(value)
        average.add(value)
        return stdDev()
    }

    fun stdDev(): Double {
        val mean = average.average()
        if (!isFull || mean.isNaN()) return Double.NaN
        var sum = 0.0
        for (v in buffer) sum += (v - mean) * (v - mean)
        return sqrt(sum / period)
    }
}
