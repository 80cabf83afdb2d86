package com.norvotor.chartfragment.plotter

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

/**
 * Bar plotter that keeps values at or above zero and values below zero in separate paths, so each
 * gets its own colour.
 */
open class ForestPlotter(
) : Plotter{

    protected val positivePath = Path()
    protected val negativePath = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    open class Config(
        var positiveColor: Int = Color.RED,
        var negativeColor: Int = Color.BLUE,
        val getValue: (Point?) -> Double = { p -> p?.valueAt(0) ?: Double.NaN },
        typeId: Int = 1
    ) : Plotter.Config(typeId) {
        val barWidth: Float = 0.6f
    }

    /**
     * Each bar is centred on its data index. With barWidth 0.6, index 5 spans x 4.7 to 5.3, from y
     * 0 up or down to the value.
     */
    override fun prepare(prepContext: PrepContext, plotConfig: Plotter.Config) {
        val dataSet = prepContext.dataSet
        if (dataSet == null )  return
        val config = plotConfig as? Config ?: return

        // Calculate half the width of a single bar.
        val halfWidth = config.barWidth * 0.5f
        // Reset the paths to start fresh.
        positivePath.reset()
        negativePath.reset()

        val start = prepContext.visibleCount

        // Accumulate points into positive and negative paths.
        for (i in start until prepContext.totalCount) {
            val point = dataSet.getPoint(i)
            val value = (config.getValue(point)).toFloat()

            // Skip NaNs.
            if (!value.isNaN()) {
                // Zero counts as positive, so zero markers use the positive colour.
                val path = if (value >= 0) positivePath else negativePath

                // A rectangle with (near) zero height would fill nothing, so values within 0.00001
                // of zero are drawn as a flat segment instead.
                if (Math.abs(value) > 0.00001f) {
                    // For non-zero values, draw a rectangle.
                    path.addRect(
                        i - halfWidth, // left
                        0f,
                        i + halfWidth, // right
                        value,
                        Path.Direction.CW
                    )
                } else {
                    // For zero values, draw a thin horizontal line to represent its position.
                    path.moveTo(i - halfWidth, 0f)
                    path.lineTo(i + halfWidth, 0f)
                }
            }
            // Runs for every index in range, including NaN values, so the x range covers skipped
            // bars too.
            prepContext.minMax.includePoint(i.toDouble(), value.toDouble())

        }
    }

    /**
     * Only drawn when the context's drawPass equals this config's typeId (always 1 here).
     */
    override fun draw(drawContext: DrawContext, plotConfig: Plotter.Config) {
        if (drawContext.drawPass != plotConfig.typeId)
            return
        val config = plotConfig as? Config ?: return
        drawPaths(drawContext.canvas, config, drawContext.matrix)
    }

    fun drawPaths(
        canvas: Canvas,
        config: Config,
        matrix: Matrix
    ) {
        // Configure the paint for filling shapes.
        paint.style = Paint.Style.FILL_AND_STROKE

        // --- Draw the POSITIVE path ---

        // Transform the path from data-coordinates into view-coordinates.
        positivePath.transform(matrix)

        // Set positive color and draw.
        paint.color = config.positiveColor
        canvas.drawPath(positivePath, paint)

        // --- Draw the NEGATIVE path ---

        // Transform the dedicated negative path.
        negativePath.transform(matrix)

        // Set negative color and draw.
        paint.color = config.negativeColor
        canvas.drawPath(negativePath, paint)
    }

}
