package com.norvotor.chartfragment.plotter

import android.graphics.Paint
import android.graphics.Path
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

/**
 * Fills a band between two valueIds of each point and strokes a line along each edge.
 */
open class Band2Plotter : BandPlotter()
{

    // Config block for a Band2Plotter
    open class Config(
            upIndex: Int, downIndex: Int,
            fillColor: Int,
            val upperStyle: StylePair,
            val lowerStyle: StylePair)
        : BandPlotter.Config(0)
    {
        /**
         * BandPlotter.Config(0) gives typeId 0, so this draws only when drawContext.drawPass is
         * 0.
         */
        init {
            this.upIndex = upIndex
            this.downIndex = downIndex
            this.fillColor = fillColor
        }
    }

    // Paths used for plotting upper and lower band lines
    private val upperPath = Path()
    private val lowerPath = Path()

    override fun prepare(prepContext: PrepContext, plotConfig: Plotter.Config) {
        // The edge paths are cleared before the early returns, so a missing data set or a wrong
        // config leaves nothing from an earlier prepare to draw.
        upperPath.reset()
        lowerPath.reset()
        path.reset()

        val dataSet = prepContext.dataSet ?: return
        val config = plotConfig as? BandPlotter.Config ?: return

        //
        // Build shaded band area
        //
        path.reset()

        // Going forward add top points
        for (x in prepContext.visibleCount until prepContext.totalCount) {
            // The upper edge goes forward over the visible range. The lower edge then comes back
            // over the same x values, so the closed path outlines the area between them.
            val point = dataSet.getPoint(x)
            val y = point?.valueAt(config.upIndex) ?: Double.NaN
            addSegment(y, x, path)

            // update range min/max
            prepContext.minMax.includePoint(x.toDouble(), y)

            addSegment(y, x, upperPath)
        }

        // Coming back add bottom points
        var x = prepContext.totalCount - 1
        // Walks down from the last index to the first visible one. If the total count is not above
        // the visible start, no lower points are added.
        val end = prepContext.visibleCount
        while (x >= end) {
            val point = dataSet.getPoint(x)
            val y = point?.valueAt(config.downIndex) ?: Double.NaN
            addSegment(y, x, path)
            addSegment(y, x, lowerPath)

            // update range min/max
            prepContext.minMax.includePoint(x.toDouble(), y)

            if (x == end) break
            x -= 1
        }

        // Close area so it fills well
        path.close()
    }

    override fun draw(drawContext: DrawContext, plotConfig: Plotter.Config) {
        // Only configs whose typeId matches the context's point count are drawn.
        if (drawContext.drawPass != plotConfig.typeId) return
        if (drawContext.drawPass != plotConfig.typeId)
            return
        // Paths are transformed in place into screen space. Each draw therefore needs a fresh
        // prepare, or the matrix is applied twice.
        if (plotConfig is BandPlotter.Config) {

            // Draw band area first, so lines are on top

            // Transform path for this draw
            path.transform(drawContext.matrix)

            // Fill shaded area between boundaries
            paint.style = Paint.Style.FILL
            paint.color = plotConfig.fillColor
            drawContext.canvas.drawPath(path, paint)
        }

        // Band2 configs also stroke both edge lines, drawn after the fill so they sit on top.
        if (plotConfig is Band2Plotter.Config) {
            // Transform paths for this draw
            upperPath.transform(drawContext.matrix)
            lowerPath.transform(drawContext.matrix)

            // Stroke boundary lines
            paint.style = Paint.Style.STROKE
            paint.color = plotConfig.upperStyle.color
            paint.strokeWidth = plotConfig.upperStyle.width.toFloat()
            drawContext.canvas.drawPath(upperPath, paint)

            paint.color = plotConfig.lowerStyle.color
            paint.strokeWidth = plotConfig.lowerStyle.width.toFloat()
            drawContext.canvas.drawPath(lowerPath, paint)
        }
    }
}
