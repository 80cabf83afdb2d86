/*
 * Simplifies chart point lists in two independent ways. decimateDistance drops points that stay
 * within epsilon of the chord between the ends and recurses on the two halves split at the
 * farthest point. decimateMinMax groups points into x buckets and keeps at most the lowest and
 * highest point of each bucket. Both are stateless static functions that read points in input
 * order, and neither uses the strategy enum.
 */
package com.norvotor.chartfragment.utils

import android.graphics.PointF

import kotlin.math.absoluteValue
import kotlin.math.pow
import kotlin.math.sqrt

class LineDecimation {
    enum class DecimationStrategy { MIN_MAX, DISTANCE, HYBRID }

    companion object {
        /**
         * Ramer-Douglas-Peucker simplification: keeps the point farthest from the line between
         * the first and last point if it lies more than [epsilon] away, and recurses on both halves.
         */
        @JvmStatic
        fun decimateDistance(inputSamples: List<PointF>, epsilon: Float): List<PointF> {
            // Lists of up to two points come back as the same instance, unchanged.
            if (inputSamples.size <= 2) return inputSamples

            var dmax: Float
            var index: Int
            val firstPoint = inputSamples.first()
            val lastPoint = inputSamples.last()

            index = 0
            dmax = 0.0f

            for (i in 1..inputSamples.size - 2) {
                val currentPoint = inputSamples[i]
                val dx = lastPoint.x - firstPoint.x
                val dy = lastPoint.y - firstPoint.y

                // When the first and last points coincide the chord has no direction, so the plain
                // distance to the first point is used.
                val d = if (dx == 0.0f && dy == 0.0f) {
                    sqrt((currentPoint.x - firstPoint.x).toDouble().pow(2)
                        .toFloat() + (currentPoint.y - firstPoint.y)
                        .toDouble()
                        .pow(2)
                        .toFloat())
                } else {
                    // Perpendicular distance to the chord: for first (0,0), last (4,0) and point
                    // (2,3), num is 12, den is 4 and d is 3.
                    val num = (currentPoint.x * dy - currentPoint.y * dx + lastPoint.x * firstPoint.y - lastPoint.y * firstPoint.x).absoluteValue

                    val den = sqrt(dx.toDouble().pow(2)
                        .toFloat() + dy.toDouble()
                        .pow(2)
                        .toFloat())
                    num / den
                }

                if (d > dmax) {
                    dmax = d
                    index = i
                }
            }

            // A maximum distance exactly equal to epsilon does not split, so every inner point is
            // dropped.
            return if (dmax > epsilon) {
                // Both halves share the split point, and drop(1) on the second result keeps it
                // from appearing twice.
                val recInput1 = inputSamples.subList(0, index + 1)
                val recInput2 = inputSamples.subList(index, inputSamples.size)

                // Recursive call
                val recResult1 = decimateDistance(recInput1, epsilon)
                val recResult2 = decimateDistance(recInput2, epsilon)

                recResult1 + recResult2.drop(1)
            } else {
                listOf(firstPoint, lastPoint)
            }
        }

        @JvmStatic
        fun decimateMinMax(viewedPoints: ArrayList<PointF>): ArrayList<PointF>{
            if (viewedPoints.isEmpty()) return viewedPoints
            val minx = viewedPoints.minByOrNull { it.x }?.x ?: return viewedPoints
            val maxx = viewedPoints.maxByOrNull { it.x }?.x ?: return viewedPoints
            // If every point has the same x, the bucket scale would divide by zero, so the input
            // is returned as is.
            if (maxx -  minx <= 0) return viewedPoints
            val newPoints = ArrayList<PointF>()
            val buckets = linkedMapOf<Int, ArrayList<PointF>>()

            // Spread the x range over 800 buckets
            val mul = (800 /(maxx - minx))
            for (p in viewedPoints) {
                val key = ((p.x - minx) * mul).toInt()
                val items = buckets.getOrPut(key){ arrayListOf()}
                items.add(p)
            }

            // Sorted keys emit buckets by ascending x even when the input is not ordered by x, and
            // points inside a bucket keep input order.
            for (key in buckets.keys.sorted()) {
                val items = buckets[key]!!
                when (items.size) {
                    1 -> newPoints.add(items[0])
                    2 -> newPoints.addAll(items)
                    else -> {
                        val yMin = items.minByOrNull { it.y }!!
                        val yMax = items.maxByOrNull { it.y }!!
                        // The extremes are added in x order. When all y values in a bucket are
                        // equal, both lookups return the first point, so it is added once.
                        if (yMin != yMax) {
                            if (yMin.x < yMax.x) {
                                newPoints.add(yMin)
                                newPoints.add(yMax)
                            } else {
                                newPoints.add(yMax)
                                newPoints.add(yMin)
                            }
                        } else {
                            //if its the same point dont add the second
                            newPoints.add(yMin)
                        }
                    }
                }
            }

            return newPoints
        }
    }
}
