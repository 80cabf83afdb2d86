/*
 * Computes a linearly weighted average over a circular window: slots read from head get weights 1
 * up to count, and the total is divided by weightSum, which every period change recomputes.
 * average is NaN until the window is full.
 */
package com.norvotor.chartfragment.calc

open class WmaCalc(period:Int) : LastNCalc(period), XmaCalc {

    // 1 + 2 + ... + period, the sum of the weights
    var weightSum = (period+1)*period/2.0

    final override fun add(value: Double): XmaCalc = this.also {super.push(value)}

    final override fun reset(period: Int): XmaCalc = this.also {
        this.initPeriod(period)
        this.weightSum = (period+1)*period/2.0}

    final override fun average(): Double {
        if(!isFull) return Double.NaN                //average of zero elements or
        //of less elements than period
        var sum = 0.0
        val c=count
        val b=buffer
        val h=head
        val p=period
        for(i in 0 until c) {
            // E.g. period 3 holding 1, 2, 3 from head: (1·1 + 2·2 + 3·3)/6 = 14/6 ≈ 2.33.
            sum += b[(i+h)%p]*(i+1).toDouble()
        }
        return sum/weightSum}

    final override fun addAndGetAverage(value: Double): Double = this.also{super.push(value)}.average()
    final override fun setPeriod(period: Int):LastNCalc = this.also {
        this.initPeriod(period); this.weightSum = (period+1)*period/2.0
    }

    fun push2(value: Double) { super.push(value) }
}
