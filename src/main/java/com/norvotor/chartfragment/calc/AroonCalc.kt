/*
 * Computes Aroon up and down from high and low histories. computeAroon pushes the new pair, finds
 * how many bars back the highest high and lowest low sit, and scales each against period.
 * calcOscillator returns up minus down. period and the history lengths are set separately and both
 * start at 1.
 */
package com.norvotor.chartfragment.calc

class AroonCalc {
    var period = 1
    val highHist = HistCalc(1)
    val lowHist = HistCalc(1)
    fun calcOscillator(highValue: Double, lowValue: Double): Double {
        var result = Double.NaN
        computeAroon(highValue, lowValue) { aroonUp, aroonDown -> result = aroonUp - aroonDown }
        return result
    }

    fun computeAroon(highValue: Double, lowValue: Double, callback: (Double, Double) -> Unit) {
        // NaN in either input makes the sum NaN, so both outputs are NaN and nothing is pushed.
        if ((highValue + lowValue).isNaN()) {
            callback(Double.NaN, Double.NaN)
            return
        }
        highHist.push(highValue)
        lowHist.push(lowValue)
        val aroonSize = highHist.count
        var maxIndex = 0
        var minIndex = 0
        var maxValue = highValue
        var minValue = lowValue
        // Index 0 is the pair just pushed. valueAt returns NaN until the history is full, and NaN
        // never wins a comparison, so only full histories move the indices; strict comparisons
        // keep the newest of equal extremes.
        for (i in 1 until aroonSize) {
            val highAtI = highHist.valueAt(i)
            if (maxValue < highAtI) {
                maxIndex = i
                maxValue = highAtI
            }
            val lowAtI = lowHist.valueAt(i)
            if (minValue > lowAtI) {
                minIndex = i
                minValue = lowAtI
            }
        }
        val periodAsDouble = period.toDouble()
        // maxIndex counts bars since the highest high: with period 5 and that high 2 bars back,
        // the result is (5-2)*100/5 = 60.
        val aroonUp = ((period - maxIndex) * 100.0) / periodAsDouble
        val aroonDown = ((period - minIndex) * 100.0) / periodAsDouble
        callback(aroonUp, aroonDown)
    }
}
