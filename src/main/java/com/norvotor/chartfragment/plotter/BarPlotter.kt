package com.norvotor.chartfragment.plotter

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

/**
 * Draws OHLC bars: a vertical low-to-high line, an open tick to the left and a close tick to the
 * right.
 */
class BarPlotter : Plotter {

    open class Config(
            val upBarStyle: StylePair = StylePair(Color.GREEN, 5),
            val downBarStyle: StylePair = StylePair(Color.RED, 5))
        : Plotter.Config(1) {
        /**
         * Given in x units, one point per unit. Ticks reach halfWidth, 0.3, from the point's x.
         */
        val barWidth = 0.6f
    }

    // Also feed each value to the range's decimal tracking
    private val updateRange = true

    // Paths used for plotting up and down bars
    private val upPath = Path()
    private val downPath = Path()

    // Paint used for drawing paths
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun prepare(prepContext: PrepContext, plotConfig: Plotter.Config) {
        val dataSet = prepContext.dataSet ?: return
        val config = plotConfig as? BarPlotter.Config ?: return

        // X-axis half width of bar body
        val halfWidth = config.barWidth * 0.5f

        // Raw values of the current point
        var prevOpen = Float.NaN
        var prevHigh = Float.NaN
        var prevLow = Float.NaN
        var prevClose = Float.NaN

        upPath.reset()
        downPath.reset()

        for (index in prepContext.visibleCount until prepContext.totalCount) {
            val point = dataSet.getPoint(index)
            // Open, high and low come from valueIds 2, 3 and 4, and close from 0. A missing point
            // makes all four NaN.
            prevOpen = if (point != null) point.valueAt(2).toFloat() else Float.NaN
            prevHigh = if (point != null) point.valueAt(3).toFloat() else Float.NaN
            prevLow = if (point != null) point.valueAt(4).toFloat() else Float.NaN
            prevClose = if (point != null) point.valueAt(0).toFloat() else Float.NaN

            // Fill in missing original points with close
            if (prevOpen.isNaN()) {
                // A TickPoint has NaN for ids 2 to 4. A value of 5 therefore becomes open = high =
                // low = close = 5, a flat bar with both ticks at 5.
                prevOpen = prevClose
            }
            if (prevHigh.isNaN()) {
                prevHigh = prevClose
            }
            if (prevLow.isNaN()) {
                prevLow = prevClose
            }

            // Prepare points for plotting
            var openPoint = prevOpen
            var highPoint = prevHigh
            var lowPoint = prevLow
            var closePoint = prevClose

            // Points with no close add no shape.
            if (!closePoint.isNaN()) {
                // Array index is x value
                var ax = index.toFloat()

                // Add to up path or down path to be drawn in different colors
                val path = if (closePoint >= openPoint) upPath else downPath

                // 1. Draw full range vertical line from low to high
                path.moveTo(ax, lowPoint)
                path.lineTo(ax, highPoint)

                // 2. Draw open tick mark
                path.moveTo(ax - halfWidth, openPoint)
                path.lineTo(ax, openPoint)

                // 3. Draw close tick mark
                path.moveTo(ax, closePoint)
                path.lineTo(ax + halfWidth, closePoint)
            }

            // Update range
            prepContext.minMax.includePoint(index.toDouble(), highPoint.toDouble())
            // After the fill-in, high and low already bound open and close, so they alone set the
            // vertical range.
            prepContext.minMax.includePoint(index.toDouble(), lowPoint.toDouble())

            if (updateRange) {
                // Each of the four values also goes to the range's decimal tracking.
                prepContext.minMax.updateDecimals(openPoint)
                prepContext.minMax.updateDecimals(highPoint)
                prepContext.minMax.updateDecimals(lowPoint)
                prepContext.minMax.updateDecimals(closePoint)
            }
        }
    }

    override fun draw(drawContext: DrawContext, plotConfig: Plotter.Config) {
        if (drawContext.drawPass != plotConfig.typeId)
            return
        if (plotConfig is BarPlotter.Config) {
            val canvas = drawContext.canvas

            // Stroke style
            paint.style = Paint.Style.STROKE

            // Draw up bars
            upPath.transform(drawContext.matrix)
            paint.strokeWidth = plotConfig.upBarStyle.width.toFloat()
            // Dict.invertColors swaps the up and down colors while keeping each path's own width.
            paint.color = if (Dict.invertColors) plotConfig.downBarStyle.color else plotConfig.upBarStyle.color
            canvas.drawPath(upPath, paint)

            // Draw down bars
            downPath.transform(drawContext.matrix)
            paint.strokeWidth = plotConfig.downBarStyle.width.toFloat()
            paint.color = if (Dict.invertColors) plotConfig.upBarStyle.color else plotConfig.downBarStyle.color
            canvas.drawPath(downPath, paint)
        }
    }

}
