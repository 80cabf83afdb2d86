/*
 * A point with a single value at index 0; any other index reads as NaN.
 */
package com.norvotor.chartfragment.data

import kotlin.Double.Companion.NaN

open class Point1Value : Point() {
    var value = NaN
        set(value) {
            field = value
        }

    /**
     * These overrides are final, so subclasses cannot change how the single value is read, ranked
     * as primary or copied.
     */
    public final override fun valueAt(i: Int): Double {
        return if (i == 0) value else NaN
    }

    public final override fun primaryValue(): Double {
        return value
    }

    public final override fun copy(): Point {
        val point = Point1Value()
        point.value = value
        return point
    }

}
