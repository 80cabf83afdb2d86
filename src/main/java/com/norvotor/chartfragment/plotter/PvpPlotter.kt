/*
 * Builds a volume-by-price histogram over the visible points and draws it as horizontal bars from
 * the left edge of the clip area. prepare first finds the price range: columns 3 and 4 when
 * spanRange is set, otherwise column 0. It then sizes the bins and adds each point's column-1
 * volume to countsAbove when column 0 is at least column 2, or to countsBelow otherwise. draw
 * reads those fields, scales the largest bin total to half the clip width and splits each bar into
 * an above part and a below part, so prepare must run first.
 */
package com.norvotor.chartfragment.plotter

import android.graphics.Paint
import android.graphics.Path
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.min

/*
Plots the volume at various price points.

For each point:
-- Identify the the range (high to low for bars, min to max for timespans)
-- Identify start and end bins
-- Get the count and divide by the number of bins for that point, add to the bins
 */
/**
 * plots cumulative volume distribution for data sets
 */
class PvpPlotter : Plotter {

    protected val leftPath = Path()
    protected val rightPath = Path()
    protected val outlinePath = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * These are placeholders; prepare resets both so that the first updateRange call sets each
     * one.
     */
    protected var maxValue = Double.MIN_VALUE
    protected var minValue = Double.MAX_VALUE
    /**
     * The value -1 means the bins are not yet sized; prepare sizes them at the first non-null
     * point of its second pass.
     */
    protected var binCount = -1
    protected var binWidth = Double.NaN
    /**
     * Holds the largest combined above-plus-below count of any bin; draw scales bar lengths
     * against it and skips drawing while it is 0.
     */
    protected var maxTotal: Long = 0
    /**
     * Per-bin counts, with bin 0 starting at minValue; prepare reallocates them only when the bin
     * count changes and zeroes them otherwise.
     */
    protected var countsAbove = arrayOf<Long>()
    protected var countsBelow = arrayOf<Long>()

    open class Config(
        var maxBins: Int,
        var spanRange: Boolean,
        iconScale: Float,
        val leftColor: Int,
        val rightColor: Int,
        val frameStyle: StylePair,
    ) : Plotter.Config(typeId = 0)

    /**
     * Adds to one array, but tracks maxTotal from the sum of both arrays at that bin.
     */
    private fun addCount(counts: Array<Long>, index: Int, count: Long) {
        counts[index] += count
        val total = countsAbove[index] + countsBelow[index]
        if (maxTotal < total ) maxTotal = total
    }

    /**
     * NaN compares false both ways, so NaN values never change the range.
     */
    private fun updateRange(value: Double) {
        if (minValue > value) minValue = value
        if (maxValue < value) maxValue = value
    }

    override fun draw(drawContext: DrawContext, plotConfig: Plotter.Config) {
        if (drawContext.drawPass != plotConfig.typeId ) return
        if (maxTotal == 0L) return
        if (plotConfig is Config) {
            val canvas = drawContext.canvas
            val left = canvas.clipBounds.left.toFloat()
            val halfWidth = 0.5f * (canvas.clipBounds.right - canvas.clipBounds.left)

            leftPath.reset()
            rightPath.reset()
            outlinePath.reset()
            for (i in countsAbove.indices) {
                val count = countsAbove[i] + countsBelow[i]
                if (count == 0L) continue

                // Example: left 0, halfWidth 300, count 40 and maxTotal 80 give outerRight 150;
                // with countsAbove 10, the split point innerRight is 37.5.
                val outerRight = left + count * halfWidth / maxTotal
                val innerRight = left + countsAbove[i] * (outerRight - left) / count

                var priceLeft = (minValue + i * binWidth)
                var priceRight = (priceLeft + binWidth)
                // With a near-zero bin width (all prices equal), the bar gets a fixed span of 3
                // price units: minValue 100 gives priceRight 97 and priceLeft 100.
                if (abs(binWidth) < 1e-10) {
                    priceRight -= 3.0
                    priceLeft = priceRight + 3.0
                }
                // Only the y coordinate is mapped; the shared DrawContext.zeroOffset array is
                // overwritten as scratch space.
                val top = DrawContext.zeroOffset.let { points ->
                    points[0] = Float.NaN
                    points[1] = priceRight.toFloat()
                    drawContext.matrix.mapPoints(points)
                    points[1]
                }
                val bottom = DrawContext.zeroOffset.let { points ->
                    points[0] = Float.NaN
                    points[1] = priceLeft.toFloat()
                    drawContext.matrix.mapPoints(points)
                    points[1]
                }

                // Trims 3 pixels off bars taller than 3 pixels, leaving a visible gap between
                // neighbouring bins.
                val adjustment = if ( bottom - top > 3.0f ) 3 else 0

                leftPath.addRect(left, top, innerRight, bottom - adjustment, Path.Direction.CW )
                rightPath.addRect(innerRight, top, outerRight, bottom - adjustment, Path.Direction.CW )
                outlinePath.addRect(left, top, innerRight,bottom - adjustment, Path.Direction.CW )
                outlinePath.addRect(innerRight, top, outerRight,bottom - adjustment, Path.Direction.CW )
            }

            // Both fills are drawn before the outline, so the frame strokes sit on top.
            paint.style = Paint.Style.FILL
            paint.color = plotConfig.leftColor
            canvas.drawPath(leftPath, paint)
            paint.style = Paint.Style.FILL
            paint.color = plotConfig.rightColor
            canvas.drawPath(rightPath, paint)

            paint.style = Paint.Style.STROKE
            paint.color = plotConfig.frameStyle.color
            paint.strokeWidth = plotConfig.frameStyle.width.toFloat()
            canvas.drawPath(outlinePath, paint)
        }
    }

    override fun prepare(prepContext: PrepContext, plotConfig: Plotter.Config) {
        val dataSet = prepContext.dataSet ?: return
        if (plotConfig !is Config) return

        // These are sentinels: any real value lowers minValue and raises maxValue on the first
        // updateRange call.
        maxValue = -Double.MAX_VALUE
        minValue = Double.MAX_VALUE
        binCount = -1
        maxTotal = 0

        // run through the data and determine the range

        for (i in prepContext.visibleCount until prepContext.totalCount) {
            // Null points are skipped in both passes.
            dataSet.getPoint(i)?.let {point ->
                if (plotConfig.spanRange) {
                    updateRange(point.valueAt(3))
                    updateRange(point.valueAt(4))
                } else {
                    updateRange(point.valueAt(0))
                }
            }
        }

        for (i in prepContext.visibleCount until prepContext.totalCount) {
            dataSet.getPoint(i)?.let { point ->
                val configBins= plotConfig.maxBins

                val high = point.valueAt(2)
                val spanHigh = point.valueAt(3)
                val spanLow = point.valueAt(4)
                val low = point.valueAt(0)
                val volume = point.valueAt(1)

                val spanRange = plotConfig.spanRange

                // initialization
                if (binCount == -1) {
                    val sessionRange = maxValue - minValue
                    binCount = if (maxValue <= minValue) 1 else configBins
                    if (binCount < 1) {
                        binCount = 1
                    } else if (binCount > 500) {
                        binCount = 500
                    }
                    binWidth = sessionRange / binCount
                    if ( countsAbove.size != binCount) {
                        countsAbove = Array(binCount){ 0L }
                        countsBelow = Array(binCount){ 0L }
                    } else {
                        for (j in 0 until binCount) {
                            countsAbove[j] = 0
                            countsBelow[j] = 0
                        }
                    }
                    maxTotal = 0
                }

                // Column 2 is not checked here; if it is NaN, the comparison below is false and
                // the volume goes to countsBelow.
                if (low.isNaN() || spanHigh.isNaN() || spanLow.isNaN() || volume.isNaN()) {
                    // do nothing
                }  else if (volume.toLong() <= 0) {
                    // do nothing
                } else {
                    val offset = if (low >= high ) 1 else 0
                    // special handling for ranges
                    if (spanRange) {
                        val targetArray = if (offset != 0) countsAbove else countsBelow
                        // Bin indices are clamped to the last bin, and bin 0 is used whenever
                        // binWidth is not positive.
                        val minVal = min(binCount - 1, if (binWidth > 0) floor((spanLow - minValue) / binWidth).toInt() else  0)
                        val maxVal = min(binCount - 1, if (binWidth > 0) floor((spanHigh - minValue) / binWidth).toInt() else  0)
                        // Integer division spreads the volume evenly and drops the remainder:
                        // volume 10 over bins 2..4 adds 3 to each, 9 in total.
                        val countVal= volume.toLong() / (maxVal - minVal + 1)
                        for (j in minVal..maxVal) {
                            addCount(targetArray, j, countVal)
                        }
                    } else {
                        // non-ranged entries
                        val targetArray = if (offset != 0) countsAbove else countsBelow
                        // Non-span points land in the single bin that holds their column-0 value.
                        val minVal= min(binCount - 1, if (binWidth > 0) floor((low - minValue) / binWidth).toInt() else 0)
                        addCount(targetArray, minVal, volume.toLong())
                    }
                }
            }
        }
    }
}
