/*
 * Holds per-draw state and builds the Matrix that maps a bar index and value to canvas pixels; set
 * canvas before updateMatrix, which reads its clip bounds and rebuilds matrix in place.
 */
package com.norvotor.chartfragment.types

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import kotlin.math.abs
import kotlin.math.pow

class DrawContext : PrepContext() {
    /**
     * -1 and NaN mark values not known yet.
     */
    init {
        firstIndex = -1
        minMax = MinMax()

        lastValue = Double.NaN
        minScale = Float.NaN
        scaleFactor = 1f
    }

    lateinit var canvas: Canvas
    var drawPass: Int = 0
    var matrix: Matrix = Matrix()
    var lastIndex = -1
    /** Index the legend reads; negative for the last index. */
    var requestedIndex = -1
    /** Data value of the stop line, NaN without one. */
    var lineLevel = Float.NaN
    val clipRect: Rect by lazy { Rect() }
    val volClipRect = lazy { Rect() }
    val epsilon: Double = 1e-10

    fun updateMatrix() {
        val m = matrix
        val scaleFactor = scaleFactor
        canvas.getClipBounds(clipRect)
        // Top becomes 0, and bottom 400 with scaleFactor 0.75 gives 300.
        clipRect.top = (clipRect.bottom * 0f).toInt()
        clipRect.bottom = (clipRect.bottom * scaleFactor).toInt()

        computeMatrix(minMax, clipRect, m)
    }

    companion object {
        val zeroOffset = floatArrayOf(0f, 0f)

        fun computeMatrix(minMax: MinMax, clipRect: Rect, matrix: Matrix?): Matrix {
            val m = matrix?.apply {
                this.reset()
            } ?: Matrix()

            // Widen a flat Y range so the scale stays finite
            if (abs(minMax.minY - minMax.maxY) < 1e-10) {
                val adjust = 10.0.pow(-minMax.decimals.toDouble())
                // Alters the caller's minMax: with decimals 2, a range of 5..5 widens to
                // 4.99..5.01.
                minMax.minY -= adjust
                minMax.maxY += adjust
            }

            // A width of 200 over indexes 0..9 gives sx 20, and dx of 10 then centres index 0 in
            // the first slot.
            val sx = (clipRect.right - clipRect.left) / (minMax.maxX - minMax.minX + 1).toFloat()
            // Negative, so larger values draw higher and maxY lands on top.
            val sy = (clipRect.top  - clipRect.bottom) / (minMax.maxY - minMax.minY).toFloat()
            val dx = clipRect.right - (minMax.maxX.toFloat() + 0.5f) * sx
            val dy = clipRect.top*1f - minMax.maxY.toFloat()*sy
            m.setScale(sx, sy)
            m.postTranslate(dx, dy)

            return m
        }
    }
}
