/*
 * Base class for a point that exposes values by index, a primary value and a copy of itself.
 */
package com.norvotor.chartfragment.data

abstract class Point {
    abstract fun valueAt(i: Int): Double
    abstract fun primaryValue(): Double
    abstract fun copy(): Point
}
