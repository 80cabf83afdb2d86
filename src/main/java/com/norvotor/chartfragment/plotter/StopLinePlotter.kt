/*
 * Draws a horizontal stop-level line across the chart, with its value printed as a right-aligned
 * label near the right edge. chartConfig.level holds a pixel position. When a reset or recalc is
 * flagged, draw converts that pixel position into a data value, stopLevel, clamped to the visible
 * y range, and then writes a pixel position back into level. prepare later uses stopLevel to widen
 * the autofit range so the line stays visible. drawStopLine renders the text and the line, with
 * the canvas saved and restored around it.
 */
package com.norvotor.chartfragment.plotter

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.util.TypedValue
import com.norvotor.chartfragment.configs.ChartConfig
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.formatFixedPlain
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

/**
 * 多空分水岭画线器
 */
class StopLinePlotter : Plotter
{
    // Default settings are a gray style of width 3 and a fresh ChartConfig; prepare and draw read
    // chartConfig from this instance, while the passed plotConfig is only type-checked and
    // supplies the style in drawStopLine.
    val config = Config(1).apply {
        style = StylePair(Color.GRAY, 3)
        chartConfig = ChartConfig()
    }
    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var typeface: Typeface? = null

    // The line's value in data units; it is NaN whenever nothing should be drawn, and only draw
    // sets it to a finite value.
    private var stopLevel: Float = Float.NaN
    // Last level that produced a stopLevel inside the y range; it is restored into
    // chartConfig.level when a new level falls outside.
    private var savedLevel = Float.NaN
    private var label = ""
    private val textBounds = Rect()

    override fun prepare(prepContext: PrepContext, plotConfig: Plotter.Config)
    {
        if(plotConfig !is Config)
            return

        val config = this.config
        val chartConfig = config.chartConfig

        // A hidden line or unset level clears stopLevel, so the autofit block below does nothing.
        if(!chartConfig.showStopLine || chartConfig.level.isNaN())
        {
            stopLevel = Float.NaN
            prepContext.minScale = Float.NaN
        }

        // Adds the point (visibleCount, stopLevel) and x = totalCount - 1 to minMax, so the y
        // range covers the line's value from the most recent draw; this is skipped while a recalc
        // is pending.
        if(!stopLevel.isInfinite() && !stopLevel.isNaN() && config.chartConfig.autoFit)
        {
            val index = prepContext.visibleCount.toFloat()
            val indexRight = (prepContext.totalCount - 1).toFloat()
            if(!config.chartConfig.needsRecalc)
            {
                prepContext.minMax.includePoint(index.toDouble(), stopLevel.toDouble())
                prepContext.minMax.includeX(indexRight.toDouble())
            }
        }
    }

    override fun draw(drawContext: DrawContext, plotConfig: Plotter.Config)
    {
        // Only draws when the context's drawPass matches this config's typeId.
        if(drawContext.drawPass != plotConfig.typeId)
            return
        if(plotConfig !is Config)
            return

        val config = this.config
        val chartConfig = config.chartConfig
        if(chartConfig.showStopLine && !chartConfig.level.isNaN())
        {
            if(config.chartConfig.needsReset || config.chartConfig.needsRecalc)
            {
                // Here level is a pixel y that includes a margin of 2.5 text sizes, the same
                // offset written back at the end of this branch.
                val close = config.chartConfig.level
                val levelMargin = 2.5f * config.chartConfig.textSize()

                //计算y轴上最低最高值
                val minMax = drawContext.minMax
                val heightValue = minMax.maxY - minMax.minY
                val heightAll = drawContext.clipRect.bottom - drawContext.clipRect.top

                //任一高度小于指定值时返回NaN, 否则除法出错
                if(kotlin.math.abs(heightValue) < drawContext.epsilon || kotlin.math.abs(heightAll) < drawContext.epsilon)
                {
                    stopLevel = Float.NaN
                }
                else
                {
                    //计算级别
                    stopLevel = (drawContext.minMax.maxY - heightValue * (((close - drawContext.clipRect.top - levelMargin) / heightAll))).toFloat()
                }

                var changed = false
                // A NaN stopLevel fails both comparisons, so it is not clamped and its level is
                // still saved as accepted.
                if(stopLevel < minMax.minY)
                {
                    changed = true
                    stopLevel = minMax.minY.toFloat()
                }
                if(stopLevel > minMax.maxY)
                {
                    changed = true
                    stopLevel = minMax.maxY.toFloat()
                }

                if(changed)
                {
                    //当价格超出范围时置为原始水平
                    config.chartConfig.level = savedLevel
                }
                else
                {
                    savedLevel = config.chartConfig.level
                }

                // Clearing both flags makes later draws reuse stopLevel until a reset or recalc is
                // requested again.
                config.chartConfig.needsReset = false
                config.chartConfig.needsRecalc = false
            }

            drawContext.lineLevel = stopLevel

            val level = stopLevel
            // DrawContext.zeroOffset is a shared array; x is NaN because only the mapped y is
            // read.
            run()
            {
                val point = DrawContext.zeroOffset
                point[0] = Float.NaN
                point[1] = level
                drawContext.matrix.mapPoints(point)
                config.chartConfig.level = point[1] + 2.5f * config.chartConfig.textSize()
            }

        }
        else
        {
            stopLevel = Float.NaN
            drawContext.lineLevel = Float.NaN
        }

        if(!stopLevel.isInfinite() && !stopLevel.isNaN())
        {
            // The try/finally restores the canvas even if drawStopLine throws.
            drawContext.canvas.save()
            try
            {
                drawStopLine(drawContext, plotConfig)
            }
            finally
            {
                drawContext.canvas.restore()
            }
        }
    }

    fun drawStopLine(context: DrawContext, config: Config)
    {
        val canvas = context.canvas

        // The typeface is created on first use and cached for later draws.
        if(typeface == null)
        {
            typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
        }
        paint.style = Paint.Style.FILL
        paint.color = config.style.color
        paint.textAlign = Paint.Align.RIGHT
        paint.typeface = typeface
        // The label size is 13sp, converted to pixels with the chart's display metrics.
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, this.config.chartConfig.displayMetrics)

        val levelValue = (stopLevel).toDouble()

        label = formatFixedPlain(context.minMax.decimals, levelValue)

        val virtualClipRect = Rect()
        canvas.getClipBounds(virtualClipRect)

        val lastRightMargin = virtualClipRect.right.toFloat()
        paint.getTextBounds(label, 0, label.length, textBounds)
        // The right-aligned text ends 5% of its own width inside the clip's right edge.
        val valueLineRightMargin = lastRightMargin - 0.05f * textBounds.width()

        //根据文本高度调整显示位置
        var valueLineYPosition = 0f
        var textOffset = 0f
        run()
        {
            val point = DrawContext.zeroOffset
            point[0] = Float.NaN
            point[1] = stopLevel
            context.matrix.mapPoints(point)
            valueLineYPosition = point[1]
            // The baseline normally sits 0.4 text heights below the line. Near the top it moves
            // further down: with a text height of 20 and y = 10, topMargin is 8, and 10 < 13.6
            // gives 21.6 - 10 = 11.6. Near the bottom, with bottom 200, y 195 and topMargin 8, 203
            // > 200 gives an offset of 400 - 390 - 8 = 2, so the baseline is 197.
            var topMargin = textBounds.height() * 0.4f
            if(valueLineYPosition < 1.7f * topMargin)
            {
                topMargin = topMargin * 2.7f - valueLineYPosition
            }
            val contentBottom = context.clipRect.bottom
            textOffset = if(contentBottom < valueLineYPosition + topMargin)
                contentBottom * 2 - 2 * valueLineYPosition - topMargin
            else
                topMargin
        }

        canvas.drawText(label, valueLineRightMargin, textOffset + valueLineYPosition, paint)
        path.reset()

        val labelWidth = 3 * (0.05f * textBounds.width()) + textBounds.width()
        path.moveTo(virtualClipRect.left.toFloat(), valueLineYPosition)
        path.lineTo(virtualClipRect.right.toFloat() - labelWidth.toInt(), valueLineYPosition)

        // The same paint fills the text and then strokes the line, so the style switch must follow
        // drawText.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = config.style.width.toFloat()
        canvas.drawPath(path, paint)
    }

    open class Config(typeId: Int) : Plotter.Config(typeId)
    {
        /**
         * Both lateinit fields must be assigned before prepare or draw reads them.
         */
        lateinit var style: StylePair
        lateinit var chartConfig: ChartConfig
    }
}
