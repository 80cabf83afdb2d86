/*
 * Holds a copy of another DataSet's size, serial and points in a nullable array. The constructor
 * copies each point with Point.copy() and leaves null entries null. getPoint and pointFromEnd
 * return null for any position outside the current size.
 */
package com.norvotor.chartfragment.data

/**
 * 复制数据。
 */
class AnyDataSet(source: DataSet?) : DataSet {
    private var points = arrayOfNulls<Point>(0)

    override var size: Int = 0
        set(newSize) {
            // The array is replaced with a new, empty one when it is too small or more than twice
            // the new size. For example, with 10 slots a newSize of 4 reallocates to 4. A newSize
            // of 6 keeps the 10 slots and nulls slots 6 to 9.
            if (points.size < newSize || points.size > newSize * 2) {
                val newPoints = arrayOfNulls<Point>(newSize)
                points = newPoints
            } else if (field > newSize) {
                for (a in newSize until field) points[a] = null
            }
            field = newSize
        }

    override var serial: Long = 0L

    init {
        if (source != null) {
            // Both branches copy in the same way.
            if (source is RawDataProvider.RawDataSet) {
                val source = source as RawDataProvider.RawDataSet
                val size = source.size
                this.size = size
                serial = source.serial
                for (i in 0 until size) {
                    points[i] = source.getPoint(i)?.copy()
                }
            } else {
                val size = source.size
                this.size = size
                serial = source.serial
                for (i in 0 until size) {
                    points[i] = source.getPoint(i)?.copy()
                }
            }
        }
    }

    override fun pointFromEnd(i: Int): Point? {
        // i counts back from the end, with i = 0 as the last point. For example, with size 5 and i
        // = 1 it returns points[3].
        return if (1 <= (size - i) && (size - i) <= points.size) {
            points[size - i - 1]
        } else {
            null
        }
    }

    override fun getPoint(n: Int): Point? {
        return if (n >= 0 && n < size) {
            points[n]
        } else {
            null
        }
    }


    /**
     * No check against size is made here. n must be below the array length, or the call throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun setPoint(point: Point?, n: Int) {
        points[n] = point
    }

}
