package com.norvotor.chartfragment.data

import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class TimeSeries
{
    // Collection of points
    val points = ArrayList<MultiPoint>(0)

    // Map of dates to index
    val indexByTime = HashMap<Date,Int>()

    // Flag indicating a time was added by getOrAddIndex
    var pointAdded = false

    // Add or replace the point for the given date.
    fun putPoint(date: Date, point: TickPoint) {
        // A -1 index from an unknown earlier date means the point is dropped.
        val index = getOrAddIndex(date)
        if (index < 0 || index >= points.size) return
        val mp = points[index]
        val mpPoints = mp.points
        // A time added by addTime starts with an empty array, so it grows to one slot before slot
        // 0 can hold the point.
        if (mpPoints.size <= 0) {
            mp.points = arrayOfNulls(1)
            System.arraycopy(mpPoints, 0, mp.points, 0, mpPoints.size)
        }
        mp.points[0] = point
    }

    // Add a time with zero points
    fun addTime(time: Date) {
        val mp = MultiPoint()
        mp.date = time
        mp.points = arrayOfNulls(0)
        if (points.add(mp)) {
            // After the append, the new time maps to the last position.
            indexByTime.put(time, points.size - 1)
        }
    }

    // Once there are more than checkCall points, drop the oldest down to keepCount
    fun trim(checkCall: Int, keepCount: Int) {
        // Trimming starts only once size exceeds checkCall and then removes down to keepCount. For
        // example, size 110 with checkCall 100 and keepCount 80 removes the 30 oldest. A negative
        // keepCount removes nothing.
        if (points.size > checkCall) {
            if (points.size > keepCount && keepCount >= 0) {
                val removeCount = points.size - keepCount
                points.subList(0, removeCount).clear()
                // The removal shifts every stored index down by removeCount, so map values keep
                // matching list positions. Entries for removed dates are dropped.
                val it = indexByTime.entries.iterator()
                while (it.hasNext()) {
                    val entry = it.next()
                    if (entry.value < removeCount) it.remove()
                    else entry.setValue(entry.value - removeCount)
                }
            }
        }
    }

    // Try to quickly get or add the index
    // Returns index as seen from zero
    // Also sets the flag "pointAdded" if a point was added.
    fun getOrAddIndex(newTime: Date) : Int {
        var point : MultiPoint?
        var index = -1
        // Only the newest point is compared. A later time is appended, an equal time reuses the
        // last index, and an earlier time is only looked up, never inserted, giving -1 when
        // absent.
        point = getMultiPoint(points.size - 1)
        if (point == null) {
            addTime(newTime)
            index = 0
            pointAdded = true
        } else if (point.date == newTime) {
            index = points.size - 1
            pointAdded = false
        }
        else if (point.date.time < newTime.time) {
            addTime(newTime)
            index = points.size - 1
            pointAdded = true
        }
        else {
            // Find index from map
            index =
                if (indexByTime.containsKey(newTime)) indexByTime.get(newTime)!!
                else -1
        }
        return index
    }

    fun getMultiPoint(index: Int): MultiPoint? {
        if (index < 0 || index >= points.size) return null
        return points[index]
    }

}
