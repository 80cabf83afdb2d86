/*
 * Adds a third value at index 2 and delegates indices 0 and 1 to Point2Values.
 */
package com.norvotor.chartfragment.data

import kotlin.Double.Companion.NaN

open class Point3Values : Point2Values() {
    var thirdValue = NaN

    public override fun setValue(i: Int, value: Double) {
        if (2 == i) thirdValue = value else super.setValue(i, value)
    }

    public override fun valueAt(i: Int): Double {
        if (2 == i) return thirdValue
        return super.valueAt(i)
    }

    /**
     * Without this override, copying would produce a Point2Values and lose thirdValue.
     */
    public override fun copy(): Point {
        val point = Point3Values()
        point.firstValue = firstValue
        point.secondValue = secondValue
        point.thirdValue = thirdValue
        return point
    }

}
