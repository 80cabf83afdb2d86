package com.norvotor.chartfragment.types

/**
 * A rectangle in view pixels, set by the layout pass.
 */
open class Bounds {
    var left = 0f
    var top = 0f
    var right = 0f
    var bottom = 0f
}
