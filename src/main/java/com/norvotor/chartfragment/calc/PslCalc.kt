/*
 * Holds a period starting at 1 and an UpCounterCalc, with no logic of its own.
 */
package com.norvotor.chartfragment.calc

class PslCalc {
    var period = 1
    val upCounter = UpCounterCalc()
}
