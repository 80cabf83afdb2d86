/*
 * Tracks running X, Y and volume ranges, with NaN meaning nothing seen yet, as set by reset.
 * includePoint skips NaN values, updateDecimals raises decimals, and swapVolume exchanges the Y
 * and volume ranges.
 */
package com.norvotor.chartfragment.types

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow

class MinMax : MinMaxInfo() {

    init {
        reset()
    }

    fun includeX(x: Double) {
        if (x.isNaN()) {
            return
        }

        if (minX.isNaN() || x < minX) {
            minX = x
        }
        if (maxX.isNaN() || x > maxX) {
            maxX = x
        }
    }

    fun includePoint(x: Double, y: Double) {
        includeX(x)
        if (y.isNaN()) {
            return
        }
        if (minY.isNaN() || y < minY) {
            minY = y
        }
        if (maxY.isNaN() || y > maxY) {
            maxY = y
        }
    }

    fun updateDecimals(v: Float) {
        val old = decimals

        // Rounding to 5 decimals first keeps float noise from counting as digits.
        val vv = roundTo(5, v)
        var new = 0
        val diff = abs(vv - roundTo(0, vv))
        if (diff < 1e-10f) {
            // Whole numbers get a zero or negative count from trailing zeros: 1200 stays 1200 at
            // tens and hundreds but becomes 1000 at thousands, so new is -2.
            for (x in -1 downTo -10) {
                val d = abs(vv - roundTo(x, vv))
                if (d < 1e-10f) {
                    continue
                }
                new = x + 1
                break
            }
        } else {
            // Fractions take the fewest decimals that keep the value: 2.35 changes at 1 decimal
            // and holds at 2, so new is 2.
            for (x in 1..10) {
                val d = abs(vv - roundTo(x, vv))
                if (d < 1e-10f) {
                    new = x
                    break
                }
            }
        }

        // updateDecimals never lowers decimals.
        decimals = max(old, new)
    }

    fun reset() {
        minX = Double.NaN
        maxX = Double.NaN
        minY = Double.NaN
        maxY = Double.NaN
        minVol = Double.NaN
        maxVol = Double.NaN
        decimals = 0
    }

    fun swapVolume() {
        val o1 = minVol
        minVol = minY
        minY = o1

        val o2 = maxVol
        maxVol = maxY
        maxY = o2
    }

    companion object {
        val presetSteps = arrayOf<Double>(
            1e-10, 1e-9, 1e-8, 1e-7, 1e-6, 1e-5, 1e-4, 1e-3, 1e-2, 1e-1,
            1e+0, 1e+1, 1e+2, 1e+3, 1e+4, 1e+5, 1e+6, 1e+7, 1e+8, 1e+9, 1e+10
        )
        fun roundTo(d: Int, p: Float): Float {
            // Exponents -10..10 come from presetSteps; roundTo(2, 1.234f) gives round(123.4) / 100
            // = 1.23.
            val q = if (d.toDouble() >= -10 && d.toDouble() <= 10) {
                presetSteps[d + 10]
            } else {
                10.0.pow(d.toDouble())
            }

            val v = p * q
            val roundV = Math.round(v)
            return (roundV / q).toFloat()
        }
    }
}
