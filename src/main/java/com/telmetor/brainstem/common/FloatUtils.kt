/*
 * Compares floats with a fixed tolerance of 0.001 instead of exact equality.
 */
package com.telmetor.brainstem.common

import kotlin.math.abs

object FloatUtils {
    fun Float.isNotNearlyEqual(value2: Float): Boolean {
        return abs(this - value2) > 0.001f
    }
}
