/*
 * Builds the main value line over the visible index range, thinning very large series or smoothing
 * smaller ones, and can mark the last point with a small circle. prepare collects the non-NaN
 * values as points and feeds them to minMax. It then chooses decimation or smoothing, records the
 * last point, and widens and rounds the Y range. draw adds the marker, maps the path from data to
 * view coordinates and strokes it. The path and last-point fields are shared between the two
 * calls, so prepare must run before each draw.
 */
package com.norvotor.chartfragment.plotter

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.data.DataSet
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext
import com.norvotor.chartfragment.utils.LineDecimation
import com.norvotor.chartfragment.utils.LineSmoothing
import kotlin.math.abs

open class HRLinePlotter() : Plotter{
    private val path: Path = Path()
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private val lastPoint = PointF()
    private var lastPointVisible = false

    open class Config(
        val style: StylePair = StylePair(
            color = Color.DKGRAY,
            width = 5,
        )
    ) : Plotter.Config(typeId = 1) {
        val getValue: (Point?) -> Double = { p -> p?.primaryValue() ?: Double.NaN }
        val valueIndex: Int = -1
        val decimationEnabled: Boolean = true
        val decimationThreshold: Float = 2.0f
        val minPointsForDecimation: Int = 1000
        val decimationStrategy: LineDecimation.DecimationStrategy = LineDecimation.DecimationStrategy.HYBRID
        val decimationTolerance: Float = 0.5f
    }

    /**
     * A non-negative valueIndex picks that slot directly, otherwise getValue is used; a missing
     * point yields NaN.
     */
    fun valueAt(dataSet: DataSet, config: Config, i: Int): Double {
        val ptr = dataSet.getPoint(i)
        return if (ptr != null) {
            if (config.valueIndex >= 0) ptr.valueAt(config.valueIndex)
            else config.getValue(ptr)
        } else {
            Double.NaN
        }
    }

    final override fun prepare(prepContext: PrepContext, plotConfig: Plotter.Config) {
        val dataSet = prepContext.dataSet ?: return
        val config = plotConfig as? Config ?: return

        // Count valid points and find the first and last valid index.
        var validCount = 0
        var firstValidIndex = Int.MIN_VALUE
        var lastValidIndex = Int.MIN_VALUE
        for (i in prepContext.visibleCount until prepContext.totalCount) {
            if (!valueAt(dataSet, config, i).isNaN()) {
                validCount++
                if (firstValidIndex == Int.MIN_VALUE) {
                    firstValidIndex = i
                }
                lastValidIndex = i
            }
        }

        // With no valid value, the path and marker are cleared and the method returns before the Y
        // range is rounded.
        if (validCount == 0) {
            path.reset()
            lastPoint.set(Float.NaN, Float.NaN)
            lastPointVisible = false
            return
        }

        val tempPoints = ArrayList<PointF>()
        // Only the span between the first and last valid index is walked; NaN gaps inside it are
        // skipped, so the line joins straight across them.
        for (i in firstValidIndex..lastValidIndex) {
            if (!valueAt(dataSet, config, i).isNaN()) {
                val pointF = PointF(i.toFloat(), valueAt(dataSet, config, i).toFloat())
                tempPoints.add(pointF)
                prepContext.minMax.includePoint(pointF.x.toDouble(), pointF.y.toDouble())
                prepContext.minMax.updateDecimals(pointF.y)
            }
        }

        path.reset()
        lastPoint.set(Float.NaN, Float.NaN)
        lastPointVisible = false

        if (tempPoints.isNotEmpty()){
            val chartWidth = tempPoints.maxByOrNull { it.x }?.x?.minus(tempPoints.minByOrNull { it.x }?.x?: 0f)?:0f
            val ptsPerLabel = tempPoints.size/(800f)
            // Decimation needs at least minPointsForDecimation points, a positive x span, and more
            // than decimationThreshold points per 800. With the defaults, 2000 points give 2.5 and
            // are decimated, while 1200 points give 1.5 and are smoothed instead.
            if (config.decimationEnabled && tempPoints.size >= config.minPointsForDecimation && !(chartWidth <= 0f) && !(ptsPerLabel <= config.decimationThreshold)) {
                val decimated = if (tempPoints.size > 2) {
                    when (config.decimationStrategy) {
                        LineDecimation.DecimationStrategy.MIN_MAX -> LineDecimation.decimateMinMax(tempPoints)
                        LineDecimation.DecimationStrategy.DISTANCE ->
                            if (tempPoints.size > 2) LineDecimation.decimateDistance(tempPoints, config.decimationTolerance)
                            else tempPoints
                        // HYBRID first keeps the min/max points, then thins by distance only if
                        // more than 100 points remain.
                        LineDecimation.DecimationStrategy.HYBRID -> {
                            val minMaxResult = LineDecimation.decimateMinMax(tempPoints)
                            if (minMaxResult.size > 100 && minMaxResult.size > 2) {
                                LineDecimation.decimateDistance(minMaxResult, config.decimationTolerance)
                            } else {
                                minMaxResult
                            }
                        }
                    }
                } else {
                    tempPoints
                }
                if (decimated.isNotEmpty()) {
                    path.moveTo(decimated.first().x, decimated.first().y)
                    for (idx in 1 until decimated.size) {
                        path.lineTo(decimated[idx].x, decimated[idx].y)
                    }
                }
            } else {
                // Series below the decimation limits are drawn as a smoothed curve through all
                // collected points.
                val smoothedPath = LineSmoothing.buildSmoothPath(tempPoints, 0.5f)
                path.addPath(smoothedPath)
            }
            lastPoint.set(tempPoints.last().x, tempPoints.last().y)
            // The marker is only shown when prepContext.offset does not exceed extraCount.
            lastPointVisible = prepContext.offset <= prepContext.extraCount
        }
        // Widen the Y range by a margin and round its bounds to even values.
        prepContext.minMax.minY = 2 * Math.rint((prepContext.minMax.minY - 2) / 2)
        prepContext.minMax.maxY = 2 * Math.rint((prepContext.minMax.maxY + 2) / 2)
    }

    final override fun draw(drawContext: DrawContext, plotConfig: Plotter.Config) {
        if (drawContext.drawPass != plotConfig.typeId) return
        val config = plotConfig as? Config ?: return

        if (lastPointVisible) {
            // Indices 0 and 4 of the 3x3 matrix values are its x and y scale factors.
            val scale = FloatArray(9).also { drawContext.matrix.getValues(it) }.let { values ->
                arrayOf(values[0], values[4])
            }
            // The marker is added in data units, so dividing by the scale makes its radius come
            // out at 5 pixels once the path is transformed.
            val radiusX = 5f / abs(scale[0])
            val radiusY = 5f / abs(scale[1])
            path.addOval(
                lastPoint.x - radiusX, lastPoint.y - radiusY,
                lastPoint.x + radiusX, lastPoint.y + radiusY,
                Path.Direction.CW
            )
        }
        path.transform(drawContext.matrix)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = config.style.width.toFloat()
        paint.color = config.style.color
        drawContext.canvas.drawPath(path, paint)
    }
}
