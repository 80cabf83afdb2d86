/*
 * Draws one horizontal stroke per configured level across the visible index range. prepare
 * rebuilds the shared path in data coordinates and widens minMax so each level and both line ends
 * stay in view. draw then maps that path through the context matrix and strokes it with the
 * config's style. Because draw transforms the path in place, prepare has to run before each draw.
 */
package com.norvotor.chartfragment.plotter

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

class HLinePlotter() : Plotter{

    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    open class Config(
        val style: StylePair = StylePair(
            color = Color.DKGRAY,
            width = 3,
        ),
        val levels: Array<Float> = arrayOf<Float>()
    ) : Plotter.Config(typeId = 1)

    override fun prepare(prepContext: PrepContext, plotConfig: Plotter.Config) {
        val config = plotConfig as? Config ?: return
        path.reset()
        // Calculate the start and end X coordinates for the lines to span the visible viewport.

        val startX = prepContext.visibleCount.toFloat()
        // For visibleCount 20 and totalCount 100, the lines run from x 20 to x 99, which is the
        // index of the last point.
        val endX = (prepContext.totalCount - 1).toFloat()


        config.levels.forEach { level ->
            val levelY = level.toFloat()
            path.moveTo(startX, levelY)
            path.lineTo(endX, levelY)
            prepContext.minMax.includePoint(startX.toDouble(), levelY.toDouble())
            prepContext.minMax.includeX(endX.toDouble())


        }
    }

    override fun draw(drawContext: DrawContext, plotConfig: Plotter.Config) {
        if (drawContext.drawPass != plotConfig.typeId)
            return
        val config = plotConfig as? Config ?: return

        path.transform(drawContext.matrix)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = config.style.width.toFloat()
        paint.color = config.style.color
        drawContext.canvas.drawPath(path, paint)
    }
}
