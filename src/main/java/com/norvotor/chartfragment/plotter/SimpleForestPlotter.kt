/*
 * Draws one vertical line per visible index that has a value, from y 0 to the value. prepare
 * stores (index, value) pairs and widens minMax with each one. draw turns every pair into two
 * endpoints, maps them through the context matrix and draws them as line segments, so prepare must
 * run first.
 */
package com.norvotor.chartfragment.plotter

import android.graphics.Color
import android.graphics.Paint
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

/**
 * Draw a simple vertical line from the 0.0 baseline to the data point.
 */
open class SimpleForestPlotter : Plotter {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val points = ArrayList<Pair<Float,Float>>()

    /**
     * The defaults are blue, stroke width 2 and drawing in pass 1.
     */
    open class Config(
        val color : Int = Color.BLUE,
        val strokeWidth: Float = 2.0f
    ) : Plotter.Config(typeId = 1) {
        open val getValue: (Point?) -> Double = { pnt -> pnt?.primaryValue() ?: Double.NaN }
    }

    override fun prepare(prepContext: PrepContext, plotConfig: Plotter.Config) {
        val dataSet = prepContext.dataSet ?: return
        if (plotConfig !is Config) return

        points.clear()
        for (i in prepContext.visibleCount until prepContext.totalCount) {
            // getValue receives null for a missing point; NaN results are skipped and never reach
            // minMax.
            val value = plotConfig.getValue(dataSet.getPoint(i)).toFloat()
            if (!value.isNaN()) {
                points.add(Pair(i.toFloat(), value))
                prepContext.minMax.includePoint(i.toDouble(), value.toDouble())
            }
        }
    }

    override fun draw(drawContext: DrawContext, plotConfig: Plotter.Config) {
        if (drawContext.drawPass != plotConfig.typeId ) return
        if (plotConfig is Config) {
            val canvas = drawContext.canvas
            val mapper = drawContext.matrix
            paint.style = Paint.Style.STROKE
            paint.color = plotConfig.color
            paint.strokeWidth = plotConfig.strokeWidth

            // Each line takes four floats: 3 stored pairs give 12 floats and 3 segments.
            val mapped = FloatArray(2 * 2 * points.size)
            var outCount = 0
            for ((x, v) in points) {
                mapped[outCount++] = x
                mapped[outCount++] = 0.0f
                mapped[outCount++] = x
                mapped[outCount++] = v
            }
            // Maps the x, y pairs in place into screen coordinates.
            mapper.mapPoints(mapped)
            canvas.drawLines(mapped, paint)
        }
    }
}
