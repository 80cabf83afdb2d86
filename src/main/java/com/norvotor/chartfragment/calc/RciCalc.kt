/*
 * Adds a rank table beside LastNCalc's ring buffer. addValue stores values through the base push,
 * and setPeriod is redirected to resetRanks so the buffer and the table change size together.
 */
package com.norvotor.chartfragment.calc

class RciCalc(period: Int) : LastNCalc(period) {
    lateinit var ranks: Array<Ranks>
    class Ranks : Comparable<Ranks> {
        var rank = 0
        var rci = 0.0
        var value = 0.0
        // Sorts by value, larger first: this value 5 against other 8 gives cap 3 and returns 1, so
        // this sorts after other.
        override fun compareTo(other: Ranks): Int {
            val cap = other.value - value
            return when {
                cap > 0 -> 1
                cap < 0 -> -1
                else -> 0
            }
        }
    }
    override fun setPeriod(period: Int): LastNCalc {
        resetRanks(period)
        return this
    }

    fun addValue(value: Double) {
        super.push(value)
    }

    fun resetRanks(period: Int) {
        initPeriod(period)
        // The array is reused when its size already equals period, otherwise rebuilt; either way
        // each entry ends with a NaN value and rci and a rank of 0.
        if (ranks.size != period) {
            ranks = Array(period) {
                Ranks().apply {
                    value= Double.NaN
                    rci= Double.NaN
                    rank = 0
                }
            }
        } else {
            ranks.forEach {
                it.value= Double.NaN
                it.rci= Double.NaN
                it.rank = 0
            }
        }
    }
}
