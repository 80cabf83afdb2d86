/*
 * Draws a horizontal line across the whole canvas at the chart's last value. prepare only extends
 * minMax so that value fits the Y range, and does so only for an enabled config and a finite
 * lastValue. draw maps the value to a view y and strokes the line between the clip bounds.
 */
package com.norvotor.chartfragment.plotter

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

class LastValuePlotter() : Plotter {


    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Style is assigned up front because it is lateinit and draw reads it; enabled starts false.
     */
    val config = Config(typeId = 1).apply {
        this@apply.style = StylePair(
            color = Color.GRAY,
            width = 3,
        )
        this@apply.enabled = false
    }

    open class Config(typeId: Int) : Plotter.Config (typeId = typeId) {
        lateinit var style : StylePair
        var enabled : Boolean = false
    }

    /**
     * Registers lastValue as a y value across the visible x range, only when enabled and lastValue
     * is finite.
     */
    override fun prepare(prepContext: PrepContext, plotConfig: Plotter.Config) {
        val x1 = prepContext.visibleCount
        val x2 = prepContext.totalCount - 1
        val y = prepContext.lastValue
        if (y.isInfinite() || y.isNaN()) return
        val config = (plotConfig as? LastValuePlotter.Config) ?: return
        if (!config.enabled) return
        prepContext.minMax.includePoint(x1.toDouble(), y)
        prepContext.minMax.includeX(x2.toDouble())
    }

    override fun draw(drawContext: DrawContext, plotConfig: Plotter.Config) {
        if (drawContext.drawPass != plotConfig.typeId)
            return
        val config = plotConfig as? Config ?: return


        path.reset()
        val lastValue = drawContext.lastValue.toFloat()
        // DrawContext.zeroOffset is reused as a two-float scratch array; only mapped index 1, the
        // view y of lastValue, is read.
        val y = DrawContext.zeroOffset.also{
            it[0] = Float.NaN
            it[1] = lastValue
        }.also{ drawContext.matrix.mapPoints(it) }[1]

        // The x ends come from the canvas clip bounds, already in view coordinates, so only y
        // passes through the matrix.
        val x1 = drawContext.canvas.clipBounds.left.toFloat()
        val x2 = drawContext.canvas.clipBounds.right.toFloat()
        path.moveTo(x1, y)
        path.lineTo(x2, y)

        with(paint) {
            style = Paint.Style.STROKE
            strokeWidth = config.style.width.toFloat()
            color = config.style.color
        }
        drawContext.canvas.drawPath(path, paint)
    }
}
