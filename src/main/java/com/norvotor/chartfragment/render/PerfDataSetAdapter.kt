/*
 * Presents another DataSet as percent change from a base bar. size, serial, setPoint and
 * pointFromEnd pass straight through, while getPoint converts the primary value. The base value is
 * looked up from startIndex, skipping forward past NaN bars, and is cached in baseValue once it is
 * found. getPoint refills and returns the same pointValue object on each call, so a caller must
 * read it before calling again.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.data.DataSet
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.data.Point1Value

class PerfDataSetAdapter(
    val startIndex: Int,
    origDataSet: DataSet
) : DataSet {
    val dataSet = origDataSet
    val pointValue = Point1Value()
    var baseValue = Double.NaN

    override var size: Int
        get() = dataSet.size
        set(value) { dataSet.size = value }
    override var serial: Long
        get() = dataSet.serial
        set(value) { dataSet.serial = value }

    override fun setPoint(dataPoint: Point?, index: Int) =
        dataSet.setPoint(dataPoint, index)
    override fun pointFromEnd(index: Int) =
        dataSet.pointFromEnd(index)
    override fun getPoint(index: Int): Point? {
        // A negative index asks for the latest point that has a value
        val fromEnd = index < 0
        var baseIndex = startIndex
        // Bars before startIndex have no performance value.
        if (index >= 0 && index < baseIndex) return null
        var cursor = if (fromEnd) dataSet.size - 1 else index
        var value = dataSet.getPoint(cursor)?.primaryValue() ?: Double.NaN
        // For a negative index, the search walks back from the last bar to the newest non-NaN
        // value.
        while (fromEnd && value.isNaN() && cursor > 0) {
            cursor--
            value = dataSet.getPoint(cursor)?.primaryValue() ?: Double.NaN
        }
        if (value.isNaN()) return null
        val instrumentStartValue =
            if (!baseValue.isNaN()) baseValue
            else {
                baseValue = dataSet.getPoint(baseIndex)?.primaryValue() ?: Double.NaN
                if (baseValue.isNaN()) {
                    val size = dataSet.size
                    // The base search stops at the last bar. If every value is NaN, baseValue
                    // stays NaN and is searched again on the next call.
                    while (baseValue.isNaN() && baseIndex < size - 1) {
                        baseIndex++
                        baseValue = dataSet.getPoint(baseIndex)?.primaryValue() ?: Double.NaN
                    }
                }
                baseValue
            }
        // A base of 50 and a value of 55 give (55 / 50 - 1) * 100 = 10.0. A NaN result, such as
        // from 0 / 0, returns null.
        val instrumentValue = (value / instrumentStartValue - 1) * 100
        return if (!instrumentValue.isNaN()) pointValue.apply {
            this.value = instrumentValue
        } else null
    }

}
