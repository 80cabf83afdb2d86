/*
 * A point with no values, so every value read returns NaN.
 */
package com.norvotor.chartfragment.data

class NullPoint : Point() {

    override fun valueAt(i: Int): Double {
        return Double.NaN
    }

    override fun primaryValue(): Double {
        return Double.NaN
    }

    /**
     * Returns itself because there is no state to copy, which lets EMPTY be shared.
     */
    override fun copy(): Point {
        return this
    }

    companion object {
        val EMPTY = NullPoint()
    }

}
