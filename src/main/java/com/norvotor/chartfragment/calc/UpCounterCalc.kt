package com.norvotor.chartfragment.calc

/**
 * Counts, over the last [period] values, how many were not lower than the value before them.
 */
class UpCounterCalc :
        LastNCalc(1)
{
    var sum = 0.0; val strict=false
    var lastValue =java.lang.Double.NaN
    override fun push(value: Double) {addValue(value)}
    override fun setPeriod(period: Int):LastNCalc{initPeriod(period); lastValue=Double.NaN; sum=0.0;return this}

    /**
     * NaN input is skipped and lastValue is kept. With strict false, an equal value counts as up.
     */
    fun addValue(value: Double){if (value.isNaN()) {return};val countsIfUp = if (if (strict) lastValue < value else lastValue <= value) { 1.0 } else {0.0}
        val c=count
        val p = period
        if (c < p) {
            // The first value after a reset has nothing to compare with, so it only sets
            // lastValue.
            if(!lastValue.isNaN()) sum += countsIfUp.also{buffer[c] = it; count=c+1}
        } else {sum += countsIfUp - buffer[head]; buffer[head] = countsIfUp; head = (head+1) % p}
        lastValue =value
    }
}
