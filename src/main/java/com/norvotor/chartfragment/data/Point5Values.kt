/*
 * Extends Point3Values with values at indices 3 and 4. Each index is handled by the first class in
 * the inheritance chain that owns it.
 */
package com.norvotor.chartfragment.data

import kotlin.Double.Companion.NaN

open class Point5Values : Point3Values() {
    var fourthValue = NaN
    var fifthValue = NaN

    public final override fun setValue(i: Int, value: Double) {
        // For example, setValue(4, x) sets fifthValue and setValue(2, x) is passed to
        // Point3Values. setValue(5, x) reaches Point2Values, where it is ignored.
        if (3 == i) fourthValue = value else if (4 == i) fifthValue = value else super.setValue(i, value)
    }

    /**
     * valueAt(5) likewise reaches Point2Values and returns NaN.
     */
    public final override fun valueAt(i: Int): Double {
        if (3 == i) return fourthValue
        return if (4 == i) fifthValue else super.valueAt(i)
    }

    /**
     * Final, so no further subclass can change how all five values are copied.
     */
    public final override fun copy(): Point {
        val point = Point5Values()
        point.firstValue = firstValue
        point.secondValue = secondValue
        point.thirdValue = thirdValue
        point.fourthValue = fourthValue
        point.fifthValue = fifthValue
        return point
    }
}
