package com.norvotor.chartfragment.plotter

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext
import com.norvotor.chartfragment.utils.LineSmoothing

/**
 * Draws a smoothed sine wave whose phase follows valueId 1 of each point, scaled to the range of
 * the primary values.
 */
class BreathCyclePlotter : Plotter {

    class Config(
        val style: StylePair = StylePair(defaultColor, 5))
        : Plotter.Config(1) {
        val enabled = true
        val smoothing = 0.3f
    }

    companion object {
        val defaultColor: Int = Color.argb(255, 21, 67, 96)
    }

    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun prepare(prepContext: PrepContext, plotConfig: Plotter.Config) {
        val config = plotConfig as? BreathCyclePlotter.Config ?: return
        if (!config.enabled) {
            return
        }
        // Re-build cycle wave path
        path.reset()
        val dataSet = prepContext.dataSet ?: return
        if (dataSet.size == 0) {
            return
        }

        // Find min/max y range across visible points
        var minRange = Double.Companion.MAX_VALUE
        var maxRange = -Double.Companion.MAX_VALUE

        for (x in prepContext.visibleCount until prepContext.totalCount) {
            val tickPoint = dataSet.getPoint(x) ?: continue
            val y = tickPoint.primaryValue()
            if (y < minRange) minRange = y
            if (y > maxRange) maxRange = y
        }

        // Center a one period sine wave top to bottom in current window
        val plotMargin = (maxRange - minRange) * 0.15f
        minRange -= plotMargin
        maxRange += plotMargin
        val net = maxRange - minRange

        // Build full sine wave path points
        val points = ArrayList<PointF>()
        for (x in prepContext.visibleCount until prepContext.totalCount) {
            val point = dataSet.getPoint(x) ?: continue

            // valueY 0 maps to angle -pi/2 and 1 to 3pi/2, then pi/8 is added. For valueY 0.25,
            // sin(pi/8) ≈ 0.383 puts y at 0.69 of net: 8.5 + 0.69 × 13 ≈ 17.5.
            val valueY = point.valueAt(1)

            // Map valueY of 0.0 to 1.0 range to -pi/2 to 3/2-*pi
            val sineAngle = valueY * 2 * Math.PI - Math.PI / 2

            // Shift phase by pi/8
            val progress = sineAngle + Math.PI / 8

            // * range to start closer to center of min/max
            val sy = (Math.sin(progress) + 1.0) / 2.0 * net + minRange
            val pair = PointF(x.toFloat(), sy.toFloat())
            points.add(pair)
        }

        // Plot smoothed curve through points
        if (points.isNotEmpty()) {
            // smoothing 0.3 sets how strongly the curve is rounded between the points.
            val crvPath = LineSmoothing.buildSmoothPath(points, config.smoothing)
            path.addPath(crvPath)
        }
    }

    override fun draw(drawContext: DrawContext, plotConfig: Plotter.Config) {
        if (drawContext.drawPass != plotConfig.typeId)
            return
        val config = plotConfig as? BreathCyclePlotter.Config ?: return
        if (!config.enabled) {
            return
        }

        // Transform path for this draw
        path.transform(drawContext.matrix)

        // Stroke this line
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = config.style.width.toFloat()
        paint.color = config.style.color
        // Alpha is set after color because setting the color also replaces its alpha. 200 of 255
        // gives partial transparency.
        paint.alpha = 200
        drawContext.canvas.drawPath(path, paint)
    }

}
