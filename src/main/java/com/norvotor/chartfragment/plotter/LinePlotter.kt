/*
 * Draws a polyline through the selected value of each point in the visible index range. prepare
 * rebuilds the path in data coordinates, one vertex per non-NaN value, and reports every index in
 * the range to minMax, NaN values included. draw maps the path through the context matrix in place
 * and strokes it, so prepare must precede each draw.
 */
package com.norvotor.chartfragment.plotter

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

/**
 * When trackExtremes is true, prepare also passes each value to minMax.updateDecimals.
 */
open class LinePlotter(val trackExtremes : Boolean) : Plotter{

    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    open class Config (
        var style: StylePair = StylePair(
            color = Color.DKGRAY,
            width = 3,
        ),
        val getValue: (Point?) -> Double = { p -> p?.primaryValue() ?: Double.NaN },
        val valueIndex: Int = -1
    ) : Plotter.Config(typeId = 1)

    final override fun prepare(prepContext: PrepContext, plotConfig: Plotter.Config) {
        val dataSet = prepContext.dataSet ?: return
        val config = plotConfig as? LinePlotter.Config ?: return
        val firstVisible = PointF()
        path.reset()
        var nVisible = 0
        for (index in prepContext.visibleCount until prepContext.totalCount){
            val point = dataSet.getPoint(index)
            // A non-negative valueIndex overrides getValue; a missing point counts as NaN.
            val value = if (point != null) {
                if (config.valueIndex >= 0) point.valueAt(config.valueIndex)
                else config.getValue(point)
            } else
                Double.NaN
           // NaN values add no vertex, so the line connects straight across gaps instead of
           // breaking.
           if (!value.isNaN()) {
               nVisible++
               if (path.isEmpty) {
                   path.moveTo(index.toFloat(), value.toFloat())
                   firstVisible.set(index.toFloat(), value.toFloat())
               }
               else
                   path.lineTo(index.toFloat(), value.toFloat())
           }
           prepContext.minMax.includePoint(index.toDouble(), value)
           if (trackExtremes) prepContext.minMax.updateDecimals(value.toFloat())

        }
        // A single visible point is drawn as a short horizontal segment.
        if (nVisible == 1) {
            // For example, a lone value 3 at index 10 becomes a segment from x 9.5 to 10.5 at y 3,
            // one index wide.
            path.moveTo(firstVisible.x - 0.5f,  firstVisible.y)
            path.lineTo(firstVisible.x + 0.5f, firstVisible.y)
        }

    }

    final override fun draw(drawContext: DrawContext, plotConfig: Plotter.Config) {
        if (drawContext.drawPass != plotConfig.typeId)
            return
        val config = plotConfig as? Config ?: return

        path.transform(drawContext.matrix)
        with( paint ) {
            style = Paint.Style.STROKE
            strokeWidth = config.style.width.toFloat()
            color = config.style.color
        }
        drawContext.canvas.drawPath(path, paint)
    }
}
