package com.norvotor.chartfragment.plotter

/**
 * Extent of one trading session band in data coordinates. NaN bounds mark the session inactive.
 */
class ActiveSession {
    var startIndex = Float.NaN
    var endIndex = Float.NaN
    var top = Float.NaN
    var bottom = Float.NaN

    fun isActive() = !startIndex.isNaN() && !endIndex.isNaN()
}
