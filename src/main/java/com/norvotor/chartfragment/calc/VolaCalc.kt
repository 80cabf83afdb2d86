/*
 * Holds period, annual factor, a StdDevCalc and NaN-initialized last and result values.
 */
package com.norvotor.chartfragment.calc

class VolaCalc() {

    var period = 1
    var annualFactor = 0
    val stdDevCalc = StdDevCalc(1)
    var lastValue =Double.NaN
    var volatility =Double.NaN
}
