/*
 * A point with values at indices 0 and 1. primaryValue is always the first one, and unset values
 * or unknown indices read as NaN.
 */
package com.norvotor.chartfragment.data

import kotlin.Double.Companion.NaN

open class Point2Values : Point() {
    var firstValue = NaN
    var secondValue = NaN

    /**
     * Writes to any index other than 0 or 1 are ignored. Subclasses handle their own indices first
     * and pass everything else up to this method.
     */
    open fun setValue(i: Int, value: Double) {
        if (i == 0) firstValue = value else if (1 == i) secondValue = value
    }

    public override fun valueAt(i: Int): Double {
        if (i == 0) return firstValue
        return if (1 == i) secondValue else NaN
    }

    public final override fun primaryValue(): Double {
        return firstValue
    }

    /**
     * Subclasses override this so that a copy keeps their concrete type and their extra values.
     */
    public override fun copy(): Point {
        val point = Point2Values()
        point.firstValue = firstValue
        point.secondValue = secondValue
        return point
    }

}
