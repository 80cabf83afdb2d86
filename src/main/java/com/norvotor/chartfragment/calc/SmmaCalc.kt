package com.norvotor.chartfragment.calc

/**
 * Like [LastNCalc] stores [period] elements in a circular buffer,
 * and also stores the sum of the elements for a greater efficiency in the calculation
 * of SMMA (Smoothed Moving Average)
 *
 */
open class SmmaCalc (period:Int) : LastNCalc(period), XmaCalc {

    var sum = 0.0
    var smoothed = Double.NaN

    final override fun add(value: Double): XmaCalc = this.also {addValue(value)}
    final override fun reset(period: Int): XmaCalc = this.also {
        initPeriod(period)
        sum = 0.0
        // NaN marks the average as unseeded, so the next add on a full window starts again from
        // sum / period.
        smoothed = Double.NaN
    }

    final override fun average(): Double = smoothed
    final override fun addAndGetAverage(value: Double): Double {addValue(value); return smoothed}
    final override fun push(value: Double) {addValue(value)}
    final override fun setPeriod(period: Int): LastNCalc{initPeriod(period); sum=0.0;smoothed=Double.NaN;return this}

    fun addValue(value: Double) {
        if (!value.isNaN()) {
            val c=count
            val p=period
            if (c < p) {
                sum += value
                buffer[count++] = value
            } else {
                sum += value - buffer[head]
                buffer[head] = value
                head = (head+1) % p
                // This only runs when the window was already full before this value, so the value
                // that fills it gives no average yet. Example: period 3, smoothed 2, value 5 gives
                // (4 + 5) / 3 = 3.
                smoothed = if (smoothed.isNaN()) {sum/period} else {(smoothed * (period-1) + value)/period}
            }
        }
    }
}
