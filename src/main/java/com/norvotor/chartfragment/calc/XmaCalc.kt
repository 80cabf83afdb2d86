/*
 * Shared contract for moving-average windows: add values, read the average, reset period.
 */
package com.norvotor.chartfragment.calc

interface XmaCalc {
    val buffer: DoubleArray
    val period: Int
    val count: Int
    fun average(): Double
    fun add(value: Double): XmaCalc
    fun addAndGetAverage(value: Double): Double
    fun reset(period: Int): XmaCalc
}
