/*
 * Turns a point list into an android Path that runs straight between points and rounds each inner
 * corner with a quadratic curve controlled by the corner itself. Smoothness, clamped to 0..1, sets
 * how far along the adjoining segments each curve starts and ends.
 */
package com.norvotor.chartfragment.utils

import android.graphics.Path
import android.graphics.PointF

class LineSmoothing {
    companion object {
        /**
         * Builds a path through the points, rounding each inner corner with a quadratic curve.
         */
        @JvmStatic
        fun buildSmoothPath(points: ArrayList<PointF>, smoothness: Float): Path {
            val linePath = Path()
            if (points.isEmpty()) return linePath
            if (points.size == 1) {
                linePath.moveTo(points[0].x, points[0].y)
                return linePath
            }
            val clampedSmoothness = smoothness.coerceIn(0.0f, 1.0f)
            var previousPoint = points[0]
            linePath.moveTo(previousPoint.x, previousPoint.y)

            if (points.size == 2) {
                linePath.lineTo(points[1].x, points[1].y)
                return linePath
            }

            // With smoothness 0.2, previous (0,0), corner (10,0) and next (10,10), the path lines
            // to (8,0) and curves via (10,0) to (10,2). Smoothness 0 gives a plain polyline.
            for (i in 1 until (points.size - 1)) {
                val currentPoint = points[i]
                val nextPoint = points[i + 1]
                val previousX = (currentPoint.x - previousPoint.x) * (1.0f - clampedSmoothness) + previousPoint.x
                val previousY = (currentPoint.y - previousPoint.y) * (1.0f - clampedSmoothness) + previousPoint.y
                val nextX = (nextPoint.x - currentPoint.x) * clampedSmoothness + currentPoint.x
                val nextY = (nextPoint.y - currentPoint.y) * clampedSmoothness + currentPoint.y
                linePath.lineTo(previousX, previousY)
                linePath.quadTo(currentPoint.x, currentPoint.y, nextX, nextY)
                // This tracks the input corner rather than the curve end, so the next straight run
                // is measured along the input segment.
                previousPoint = currentPoint
            }
            val lastPoint = points.last()
            linePath.lineTo(lastPoint.x, lastPoint.y)

            return linePath
        }
    }
}
