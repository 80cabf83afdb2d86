/*
 * Computes an exponential moving average one input at a time, optionally copying the inputs into a
 * LastNCalc history whose buffer XmaCalc exposes. The constructor's flag can force period 1 or
 * turn history off. initPeriod clears the average and can be called again to change the period.
 * average reports NaN until period inputs have been seen.
 */
package com.norvotor.chartfragment.calc

class EmaCalc(keepHistory: Boolean, period: Int, flag: Int) : XmaCalc {
    var alpha = 0.0
    var lastInput = 0.0
    override var count = 0
    var history: LastNCalc? = null
    override var period = 0
    val skipNaN = false
    val keepHistory: Boolean

    var value = Double.NaN

    init {
        // Flag bit 1 forces period 1 and bit 4 drops history. MacdCalc's 7 sets both, so its
        // period of 0 is replaced before the check; KchCalc's 6 only drops history.
        var period = if (flag and FLAG_PERIOD_ONE != 0) 1 else period
        this.keepHistory = if (flag and FLAG_NO_HISTORY != 0) false else keepHistory
        this.period = period
        initPeriod(period)
    }

    fun initPeriod(period: Int) {
        if (period < 1) {
            throw IllegalArgumentException("EMA: invalid period")
        }
        this.period = period
        value = Double.NaN
        // Period 9 gives alpha 0.2; period 1 gives alpha 1, so the value just follows the input.
        alpha = 2.0 / (1.0 + period)
        lastInput = Double.NaN
        count = 0
        if (keepHistory) {
            // An existing history is resized in place, and setPeriod clears its count.
            history = history?.setPeriod(period) ?: LastNCalc(period)
        }
    }

    fun update(input: Double) {
        var input = input
        if (input.isNaN()) {
            // skipNaN is false, so every NaN input returns here with the state unchanged.
            if (!skipNaN || lastInput.isNaN()) {
                return
            }
            input = lastInput
        }
        // The first input seeds the value: with period 3 (alpha 0.5), inputs 10 then 13 give 10
        // then 11.5, but average stays NaN until the third input.
        value = if (count == 0) {
            input
        } else {
            (1 - alpha) * value + alpha * input
        }
        // count stops at period, so reaching it marks the average as warmed up.
        if (count < period) {
            count++
        }
        lastInput = input
        if (history != null) {
            history!!.push(lastInput)
        }
    }

    override fun reset(period: Int): XmaCalc {
        initPeriod(period)
        return this
    }

    override fun average(): Double {
        return if (count == period) value else Double.NaN
    }

    override fun add(input: Double): XmaCalc {
        update(input)
        return this
    }

    override fun addAndGetAverage(input: Double): Double {
        update(input)
        return average()
    }

    override val buffer: DoubleArray
        get() = history?.buffer ?: NullXmaCalc.EMPTY

    companion object {
        const val FLAG_PERIOD_ONE = 1
        const val FLAG_NO_HISTORY = 1 shl 2
    }
}
