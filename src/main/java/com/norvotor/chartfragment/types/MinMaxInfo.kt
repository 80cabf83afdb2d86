/*
 * Base holder for the range fields that MinMax fills; toString prints every field except decimals
 * and cannot be overridden.
 */
package com.norvotor.chartfragment.types

abstract class MinMaxInfo {
    var minX: Double = 0.0
    var maxX: Double = 0.0
    var minY: Double = 0.0
    var maxY: Double = 0.0
    var minVol: Double = 0.0
    var maxVol: Double = 0.0
    var decimals: Int = 0

    final override fun toString(): String {
        return """MinMaxInfo{minX=$minX, maxX=$maxX, minY=$minY, maxY=$maxY, minVol=$minVol, maxVol=$maxVol}"""
    }
}
