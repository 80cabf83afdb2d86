/*
 * Holds one Double per time index, NaN until set; copy returns a new TickPoint carrying the same
 * value.
 */
package com.norvotor.chartfragment.data

// Single value stored at a Time index
open class TickPoint : Point()
{
    var value = Double.NaN

    override fun copy(): Point {
        val r = TickPoint()
        r.value = value
        return r
    }

    override fun primaryValue(): Double {
        return value
    }

    /**
     * valueId 0 gives the stored value, 1 gives 0.0, and any other id gives NaN.
     */
    override fun valueAt(valueId: Int): Double {
        if (valueId == 0) return value
        if (valueId == 1) return 0.0
        return Double.NaN
    }
}
