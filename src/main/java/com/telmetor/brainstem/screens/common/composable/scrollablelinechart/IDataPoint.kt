/*
 * Defines a fixed-length vector of float values tagged with a timestamp string and a date. Values
 * are read and written by index and iterated in index order through IDataPointIterator. The
 * companion factory maps lengths 1, 2, 3 and 5 to concrete types and throws for any other length.
 */
package com.telmetor.brainstem.screens.common.composable.scrollablelinechart

import java.util.Date

interface IDataPoint: Iterable<Float> {
    val timestamp: String
    val date: Date

    val size: Int

    operator fun get(index: Int): Float
    operator fun set(index: Int, value: Float)

    override fun iterator(): Iterator<Float> = IDataPointIterator(this)

    /**
     * Copies this point's size values, so the source must be at least as long.
     */
    fun copyValuesFrom(srcPoint: IDataPoint) {
        for (i in 0 until this.size) {
            this[i] = srcPoint[i]
        }
    }

    companion object {
        fun create(size: Int, timestamp: String, date: Date) : IDataPoint {
            return when(size) {
                1 -> DataPoint1(timestamp, date)
                2 -> DataPoint2(timestamp, date)
                3 -> DataPoint3(timestamp, date)
                5 -> DataPoint5(timestamp, date)
                else -> throw IllegalArgumentException("Invalid number of points")
            }
        }
    }
}
