/*
 * Prepares and draws a series of short horizontal dashes, one per visible index that has a value.
 * prepare rebuilds the shared path in data coordinates and feeds each value to the context's
 * minMax. draw maps that path through the context matrix and strokes it with the config's colour
 * and width, so prepare must run before draw.
 */
package com.norvotor.chartfragment.plotter

import android.graphics.Paint
import android.graphics.Path
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

/*
Plots single points as a short, horizontal line.
 */
class PointPlotter : Plotter {

    protected val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val showMinMax = false

    override fun draw(drawContext: DrawContext, plotConfig: Plotter.Config) {
        // Draws only when the context's drawPass equals this config's typeId.
        if (drawContext.drawPass != plotConfig.typeId) return
        if (plotConfig is Config)  {
            // Transforms the path in place, so after this call it holds mapped coordinates.
            path.transform(drawContext.matrix)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = plotConfig.strokeWidth
            paint.color = plotConfig.style.color
            drawContext.canvas.drawPath(path, paint)
        }
    }

    override fun prepare(prepContext: PrepContext, plotConfig: Plotter.Config) {
        val dataSet = prepContext.dataSet ?: return
        if (plotConfig !is Config) return

        path.reset()

        for (i in prepContext.visibleCount until prepContext.totalCount) {
            val point = dataSet.getPoint(i)
            // A non-negative valueIndex selects a column; otherwise the getValue lambda is used. A
            // missing point yields NaN.
            val value = point?.let { p ->
                if (plotConfig.valueIndex >= 0) {
                    p.valueAt(plotConfig.valueIndex)
                } else {
                    plotConfig.getValue(p)
                }
            } ?: Double.NaN

            if (!value.isNaN()) {
                // For i = 7 and value 12.5, the dash runs from x 6.75 to 7.25 at y 12.5.
                path.moveTo(i.toFloat() - 0.25f, value.toFloat())
                path.lineTo(i.toFloat() + 0.25f, value.toFloat())
            }

            prepContext.minMax.includePoint(i.toDouble(), value)
            if (showMinMax) {
                prepContext.minMax.updateDecimals(value.toFloat())
            }
        }
    }

    /**
     * The defaults draw in pass 1 with a stroke width of 5.
     */
    open class Config(val style: StylePair, val strokeWidth: Float = 5.0f, typeId: Int = 1) : Plotter.Config(typeId) {
        open val getValue: (Point?) -> Double = { pnt -> pnt?.primaryValue() ?: Double.NaN }
        /**
         * The value -1 sends value lookup to getValue; subclasses may override either one.
         */
        open val valueIndex = -1
    }
}
