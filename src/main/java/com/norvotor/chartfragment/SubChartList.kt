/*
 * Draws and lays out a vertical stack of sub charts, each with a header background, grid, cursor
 * line, its renders, a legend and a value scale on the right. The value scale has tick labels, a
 * last-value tag and a stop-line handle. updateLayout splits the view height among the sub charts
 * by weight and gives the time scale the strip below them. It sets the sub chart and value scale
 * bounds that drawCharts reads, and rebuilds them only while needsLayout is true. drawCharts
 * shares the DrawContext.zeroOffset point buffer and each sub chart's paint between its steps. It
 * also writes mapped pixel positions back into label objects as a cache. dispatchParallelWork
 * drives each render's background calculation through the None, Active and Ready states, so a
 * finished result is adopted, discarded or restarted.
 */
package com.norvotor.chartfragment

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.Log
import android.util.TypedValue
import com.norvotor.chartfragment.configs.ChartConfig
import com.norvotor.chartfragment.configs.ChartTheme
import com.norvotor.chartfragment.data.NullDataSet
import com.norvotor.chartfragment.render.Render
import com.norvotor.chartfragment.render.RenderWithThread
import com.norvotor.chartfragment.scales.ITimeLabelCalc
import com.norvotor.chartfragment.types.Bounds
import com.norvotor.chartfragment.types.CalcState
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.MinMax
import com.norvotor.chartfragment.types.ParallelWorkCommand
import actions.ProviderTask
import java.util.Calendar

/**
 * Extends Bounds, but the shown methods only place the sub charts and the time scale; they never
 * read or set this object's own bounds.
 */
class SubChartList(val chartFragment: ChartFragment) : Bounds() {

    /**
     * Order matters: updateLayout stacks the sub charts top to bottom in list order, and index 0
     * gets the taller header offset.
     */
    val subCharts: ArrayList<SubChart> = ArrayList()
    /**
     * updateLayout returns at once while this is false and clears it after a full pass, so bounds
     * are recomputed only after something sets it back to true.
     */
    var needsLayout = true
    val minMax = MinMax(); val yPositions = ArrayList<Float>()

    /**
     * For each sub chart, paints in this order: header background, clipped and translated grid
     * lines, cursor line, renders in two passes, then legend, value scale labels, last-value tag
     * and stop-line handle. labelList holds the time-scale labels; only its highlighted entries
     * become vertical grid lines.
     */
    fun drawCharts(canvas: Canvas, labelList: ArrayList<ITimeLabelCalc.LabelInfo>) {
        for (subChart in subCharts) {
            val core = subChart.chartFragment
            val configProvider = core.configProvider
            val config = configProvider.chartConfig
            val theme = config.theme
            val paint = subChart.paint

            // Draw header background.
            if (theme != null) {
                // The background spans the whole slot that updateLayout gives the sub chart.
                // subChart.left is dp(10), so left comes out at 0, and right is the full view
                // width, which also covers the value scale.
                val left = subChart.left - config.dp(10)
                // These offsets must match firstLabelY/otherLabelY in updateLayout so the background covers
                // the label area. The first chart gets 2.5 text sizes, the others 1.3.
                val top = subChart.top - if (subChart.isFirst) config.textSize() * 2.5f else (config.textSize() * 1.3f)
                val right = config.width.toFloat()
                // updateLayout sets bottom to the slot end minus dp(15), so adding dp(15) back
                // reaches exactly the top of the next slot.
                val bottom = subChart.bottom + config.dp(15)
                // The gradient is cached per sub chart with fixed coordinates. updateLayout nulls
                // it, so it is rebuilt here whenever the bounds move.
                if (subChart.gradient == null) {
                    subChart.gradient = LinearGradient(left, top, left, bottom, theme.colorWhite, theme.colorSilver, Shader.TileMode.CLAMP)
                }
                // The paint is shared with the legend and cursor line, so each of those steps
                // resets it before setting its own style.
                paint.reset()
                paint.style = Paint.Style.FILL
                paint.shader = subChart.gradient
                canvas.drawRect(RectF(left, top, right, bottom), paint)
            }

            // Translate to subChart.
            val save = canvas.save()
            canvas.clipRect(subChart.left, subChart.top, subChart.right, subChart.bottom)
            canvas.translate(subChart.left, subChart.top)
            val drawContext = subChart.drawContext
            drawContext.canvas = canvas
            // After this, drawContext.matrix maps an (index, value) pair to pixels local to the
            // translated sub chart. The grid, cursor and value scale steps all use it through
            // mapPoints.
            drawContext.updateMatrix()
            // Shared buffer for mapping values to view coordinates.
            val points = DrawContext.zeroOffset

            // drawHorizontalGridLines
            val valueScale = subChart.valueScale
            // In this code pixelX on a value label holds a y coordinate. NaN means not yet mapped.
            // Once mapped it is stored, so the value scale loop below reuses it instead of mapping
            // again.
            val valueLabels = valueScale.labelCalc.value.labelCache
            if (config.showGrid) {
                val gridTheme = config.theme
                val gridCanvas = drawContext.canvas
                val gridPaint = subChart.horizontalGridLines.paint
                // The !! means showGrid needs a non-null theme, or this throws a
                // NullPointerException.
                gridPaint.color = gridTheme!!.gridLineColor
                gridPaint.strokeWidth = config.dp(config.horizontalGridWidth)
                for (info in valueLabels) {
                    var y = info.pixelX
                    if (y.isNaN()) {
                        // Only points[1] is read after mapping; the x slot is set to NaN because
                        // the horizontal line spans the full width anyway.
                        points[0] = Float.NaN
                        points[1] = info.value
                        drawContext.matrix.mapPoints(points)
                        y = points[1]
                        info.pixelX = y
                    }
                    val clipBounds = gridCanvas.clipBounds
                    // The clip is in translated coordinates, so clipBounds.left is 0 and width()
                    // is the sub chart width, and the line crosses the whole sub chart.
                    gridCanvas.drawLine(clipBounds.left.toFloat(), y, clipBounds.width().toFloat(), y, gridPaint)
                }
            }

            // drawVerticalGridLines
            if (config.showMinorGrid) {
                val gridTheme = config.theme
                val gridCanvas = drawContext.canvas
                val gridPaint = subChart.verticalGridLines.paint
                gridPaint.color = gridTheme!!.minorGridColor
                gridPaint.strokeWidth = config.dp(config.verticalGridWidth)
                for (info in labelList) {
                    // Only highlighted time labels get a line. Their x is cached in pixelX in the
                    // same way, so other sub charts sharing labelList reuse the first mapping.
                    if (info.highlighted) {
                        var x = info.pixelX
                        if (x.isNaN()) {
                            points[0] = info.value
                            points[1] = Float.NaN
                            drawContext.matrix.mapPoints(points)
                            x = points[0]
                            info.pixelX = x
                        }
                        val clipBounds = gridCanvas.clipBounds
                        gridCanvas.drawLine(x, clipBounds.top.toFloat(), x, clipBounds.bottom.toFloat(), gridPaint)
                    }
                }
            }

            // Draw cursor line.
            drawCursorLine(canvas, config, theme, paint, drawContext, subChart)

            val renders = subChart.renders
            // Every render is drawn twice, and drawContext.drawPass carries the pass number (0,
            // then 1) to each render.
            for (pass in 0..1) {
                drawContext.drawPass = pass
                for (render in renders) {
                    val renderMinMax = render.minMax
                    val drawRender = { render.draw(subChart.drawContext) }
                    // A render without its own minMax is drawn with the sub chart's shared range
                    // and matrix.
                    if (renderMinMax == null) {
                        drawRender()
                    } else {
                        // Draw with the render's own value range.
                        val savedMinMax = drawContext.minMax
                        val savedMatrix = drawContext.matrix
                        drawContext.minMax = renderMinMax
                        // A fresh Matrix is needed because updateMatrix writes into
                        // drawContext.matrix. Reusing the object would overwrite the saved matrix
                        // and corrupt the mapping for every later render and for the value scale.
                        drawContext.matrix = Matrix()
                        drawContext.updateMatrix()
                        try {
                            drawRender()
                        } finally {
                            drawContext.minMax = savedMinMax
                            drawContext.matrix = savedMatrix
                        }
                    }
                }
            }

            canvas.restoreToCount(save)

            // Draw Legend.
            drawLegend(canvas, subChart, config, renders, paint, drawContext, core)

            // Draw value scale.
            val scaleTheme = config.theme
            // This is the same canvas as the sub chart, now back in view coordinates. The clip
            // reaches 1.3 text sizes above and dp(15) below the scale, so labels at the edges of
            // the range are not cut off.
            val scaleCanvas = drawContext.canvas
            val scaleSave = scaleCanvas.save()
            scaleCanvas.clipRect(valueScale.left, valueScale.top - config.textSize() * 1.3f, valueScale.right, config.dp(15) + valueScale.bottom)
            scaleCanvas.translate(valueScale.left, valueScale.top)
            val scalePaint = valueScale.paint
            scalePaint.typeface = valueScale.labelTypeface
            // The scale text is a fixed 13 sp, not config.textSize(), so it does not follow the
            // chart's text size setting.
            scalePaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, config.displayMetrics)
            scalePaint.color = scaleTheme!!.backgroundColor
            scalePaint.textAlign = Paint.Align.LEFT
            scalePaint.strokeWidth = config.dp(1)
            val scaleBounds = valueScale.textBounds
            // A fixed sample string is measured only to get a text height and a vertical centre;
            // the real labels are not measured.
            scalePaint.getTextBounds("1.234567890", 0, 11, scaleBounds)
            val textHeight = scaleBounds.height()
            val centerY = scaleBounds.exactCenterY()
            val tickLength = config.dp(5)
            val textLeft = config.dp(10)
            // Reads the pixelX values cached by the grid pass when showGrid is on. Otherwise the
            // loop maps them itself with the same sub chart matrix, which was restored after the
            // renders.
            for (info in valueScale.labelCalc.value.labelCache) {
                var y = info.pixelX
                if (y.isNaN()) {
                    points[0] = Float.NaN
                    points[1] = info.value
                    drawContext.matrix.mapPoints(points)
                    y = points[1]
                    info.pixelX = y
                }
                scaleCanvas.drawLine(0f, y, tickLength, y, scalePaint)
                // Center the text vertically on the tick unless it would leave the clip.
                if (textHeight + y < scaleCanvas.clipBounds.bottom) {
                    // exactCenterY is negative, since the glyphs sit above the baseline. With
                    // bounds from -10 to 2, centerY is -4, so the baseline moves to y + 4 and the
                    // text spans y - 6 to y + 6, centred on the tick.
                    y -= centerY
                }
                val text = info.label
                // A label with no text still gets its tick mark.
                if (text != null) {
                    scaleCanvas.drawText(text, textLeft, y, scalePaint)
                }
            }

            // Last value label.
            val lastValueLabel = valueScale.lastValueLabel
            val lastValueTheme = config.theme
            val labelRect = lastValueLabel.bounds
            if (lastValueTheme != null) {
                val labelCanvas = drawContext.canvas
                // labelRect first holds the sample string's bounds, to get the text centre. It is
                // overwritten below by the real label text when one exists, and the stop-line
                // handle later takes its size from whichever bounds are left here.
                scalePaint.getTextBounds("1.234567890", 0, 11, labelRect)
                val labelCenterY = labelRect.exactCenterY()
                val arrowWidth = config.dp(10)
                if (config.showLastValue) {
                    val lastValue = drawContext.lastValue
                    // Nothing is drawn for an infinite or NaN last value.
                    if (!lastValue.isInfinite() && !lastValue.isNaN()) {
                        points[0] = Float.NaN
                        points[1] = drawContext.lastValue.toFloat()
                        drawContext.matrix.mapPoints(points)
                        val y = points[1]
                        val text = lastValueLabel.text
                        val backgroundColor = lastValueTheme.redColor
                        if (text != null) {
                            scalePaint.getTextBounds(text, 0, text.length, labelRect)
                            // The tag is a left-pointing arrow whose tip sits at x 0 on the
                            // value's y. With a text height of 20, a width of 60 and arrowWidth
                            // 10, halfHeight is 15. The path runs (0,y), (10,y-15), (80,y-15),
                            // (80,y+15), (10,y+15).
                            val halfHeight = labelRect.height() * 0.75f
                            val width = labelRect.width()
                            val path = lastValueLabel.path
                            path.reset()
                            path.moveTo(0f, y)
                            val upper = y - halfHeight
                            path.lineTo(arrowWidth, upper)
                            val right = width + arrowWidth + arrowWidth
                            path.lineTo(right, upper)
                            val lower = halfHeight + y
                            path.lineTo(right, lower)
                            path.lineTo(arrowWidth, lower)
                            path.close()
                            // Only the colour is saved and restored around the fill; the style
                            // stays FILL for the text drawn next.
                            val color = scalePaint.color
                            scalePaint.color = backgroundColor
                            scalePaint.style = Paint.Style.FILL
                            labelCanvas.drawPath(path, scalePaint)
                            scalePaint.color = color
                        }
                        // The text is centred with the sample string's centre, not the actual
                        // text's, so labels of any content sit at the same height.
                        val textY = y - labelCenterY
                        scalePaint.color = lastValueTheme.colorWhite
                        val labelText = lastValueLabel.text
                        if (labelText != null) {
                            // The text starts after the arrow, and the box runs one arrowWidth
                            // past the text end.
                            labelCanvas.drawText(labelText, arrowWidth, textY, scalePaint)
                        }
                    }
                }
            }

            // Stop line handle.
            val stopLineHandle = valueScale.stopLineHandle
            val stopLineTheme = config.theme
            if (stopLineTheme != null) {
                val handleCanvas = drawContext.canvas
                val arrowWidth = config.dp(10)
                if (config.showStopLine) {
                    val stopLineValue = drawContext.lineLevel
                    // Like the last value, a NaN or infinite lineLevel draws no handle.
                    if (!stopLineValue.isInfinite() && !stopLineValue.isNaN()) {
                        points[0] = Float.NaN
                        points[1] = drawContext.lineLevel
                        drawContext.matrix.mapPoints(points)
                        val y = points[1]
                        val handleColor = stopLineTheme.lightRedColor
                        val gripColor = stopLineTheme.colorWhite
                        // The size comes from labelRect as left by the last-value block. The
                        // handle therefore matches the last-value tag's box when that tag's text
                        // was measured, and otherwise the sample string's.
                        val halfHeight = labelRect.height() * 0.75f
                        val width = labelRect.width()
                        val handlePath = stopLineHandle.fillPath
                        handlePath.reset()
                        handlePath.moveTo(0f, y)
                        val upper = y - halfHeight
                        handlePath.lineTo(arrowWidth, upper)
                        val textRight = width + arrowWidth
                        val right = textRight + arrowWidth
                        handlePath.lineTo(right, upper)
                        val lower = y + halfHeight
                        handlePath.lineTo(right, lower)
                        handlePath.lineTo(arrowWidth, lower)
                        handlePath.close()
                        // gripGap is half of halfHeight. With halfHeight 15 the three grip lines
                        // sit at y - 7.5, y and y + 7.5. They run from arrowWidth to half an
                        // arrowWidth past the text end: 75 when the text width is 60 and
                        // arrowWidth is 10, inside the handle's right edge at 80.
                        val two = 2f
                        val gripRight = arrowWidth / two + textRight
                        val gripGap = halfHeight / two
                        val gripTop = y - gripGap
                        // Three horizontal grip lines.
                        val gripPath = stopLineHandle.outlinePath
                        gripPath.reset()
                        gripPath.moveTo(arrowWidth, gripTop)
                        gripPath.lineTo(gripRight, gripTop)
                        val gripMiddle = gripTop + gripGap
                        gripPath.moveTo(arrowWidth, gripMiddle)
                        gripPath.lineTo(gripRight, gripMiddle)
                        val gripBottom = two * gripGap + gripTop
                        gripPath.moveTo(arrowWidth, gripBottom)
                        gripPath.lineTo(gripRight, gripBottom)
                        gripPath.close()
                        // Both colour and style are saved and restored, because the handle
                        // switches from FILL to STROKE for the grips.
                        val color = scalePaint.color
                        val style = scalePaint.style
                        scalePaint.color = handleColor
                        scalePaint.style = Paint.Style.FILL
                        handleCanvas.drawPath(handlePath, scalePaint)
                        scalePaint.color = gripColor
                        scalePaint.style = Paint.Style.STROKE
                        handleCanvas.drawPath(gripPath, scalePaint)
                        scalePaint.color = color
                        scalePaint.style = style
                    }
                }
            }
            scaleCanvas.restoreToCount(scaleSave)
        }
        // Runs once after all sub charts, in view coordinates. When chartFragment has a
        // borderMoveInfo, a line is drawn along the bottom of its leftChart bounds, on top of
        // every sub chart.
        chartFragment.borderMoveInfo?.also { info ->
            val bounds = info.leftChart
            val x = bounds.left
            canvas.drawLine(x, bounds.bottom, canvas.width + x, bounds.bottom, info.paint)
        }
    }

    /**
     * Writes one or more legend rows per render, starting at the header top. A Chart-type render's
     * first chunk gets a prefix of title, period label and date. In cache mode the chunks are
     * gathered first so a rounded background sized to all rows can be drawn under them. Otherwise
     * each chunk is drawn as soon as it is placed.
     */
    private fun drawLegend(
            canvas: Canvas,
            subChart: SubChart,
            config: ChartConfig,
            renders: ArrayList<Render>,
            paint: Paint,
            drawContext: DrawContext,
            core: ChartFragmentCore
    ) {
        if (!config.showLegend) return

        // These must match the header background offsets in drawCharts and the label offsets in
        // updateLayout, so that legend y = 0 is the header top.
        val left = subChart.left - config.dp(10) // gradient left
        val top = subChart.top - if (subChart.isFirst) config.textSize() * 2.5f else config.textSize() * 1.3f // gradient top

        val save = canvas.save() // Save
        canvas.clipRect(left, top, subChart.right, subChart.bottom) // Restrict the draw area of the legend background and cached chunks.
        // Translating to subChart.left rather than left puts legend x = 0 at the sub chart's edge,
        // dp(10) inside the clipped header.
        canvas.translate(subChart.left, top) // Set legend offset

        with(paint) {
            reset()
            textAlign = Paint.Align.LEFT
            textSize = core.configProvider.chartConfig.textSize()
            typeface = subChart.typeface
        }
        val bounds = subChart.textBounds
        // The height of this measured text is used as the height of each legend row.
        paint.getTextBounds("()", 0, 2, bounds)
        val height = bounds.height().toFloat()

        val sharedChunks = subChart.cachedChunks
        // y is the top of the current row. It starts at legendPaddingTop and grows by one row
        // height per wrap and per render.
        var y = config.dp(config.legendPaddingTop)

        for (render in renders) {
            // In cache mode the cursor index is used, and it may lie past the last data index. For
            // example, with maxIndex() 99 and cursorIndex 103, the point is read at 99 (min below)
            // and future is 4, so the date gets a "+4" suffix.
            val maxIndex = if (config.isCacheMode()) config.cursorIndex else config.maxIndex()
            var labelForMainRender = "" // Need label even if cached.
            if (render.type == Render.Type.Chart) {
                // Draw period label
                if (config.showLabels) {
                    labelForMainRender = StringBuilder().append(
                            when (core.dataSource.period.ordinal) {
                                0 -> if (Dict.isEnglish) "None" else  "なし"
                                1 -> if (Dict.isEnglish) "Tick" else  "ティック"
                                2 -> if (Dict.isEnglish) "1Min" else  "1分足"
                                3 -> if (Dict.isEnglish) "3Min" else  "3分足"
                                4 -> if (Dict.isEnglish) "5Min" else  "5分足"
                                5 -> if (Dict.isEnglish) "10Min" else  "10分足"
                                6 -> if (Dict.isEnglish) "15Min" else  "15分足"
                                7 -> if (Dict.isEnglish) "30Min" else  "30分足"
                                8 -> if (Dict.isEnglish) "60Min" else  "60分足"
                                9 -> if (Dict.isEnglish) "4Hour" else  "240分足"
                                10 -> if (Dict.isEnglish) "Daily" else  "日足"
                                11 -> if (Dict.isEnglish) "Weekly" else  "週足"
                                12 -> if (Dict.isEnglish) "Monthly" else  "月足"
                                13 -> if (Dict.isEnglish) "Quart" else  "3月足"
                                14 -> if (Dict.isEnglish) "Yearly" else  "年足"
                                15 -> if (Dict.isEnglish) "10Year" else  "10年足"
                                else -> throw NoWhenBranchMatchedException()
                            }
                    ).append(' ').toString()
                }
                // Draw date string from main time series.
                if (config.showLabels) {
                    val point = core.dataSource.mainTimeSeries.value.getMultiPoint(Math.min(config.maxIndex(), maxIndex))
                    val date = point?.date
                    if (date != null) {
                        // The format depends on the period in seconds. Month-length or longer
                        // periods show year/month. Periods from a day up to a month show
                        // month/day, with the year in front only when it differs from
                        // TimeUtils.CURRENT_YEAR. Shorter periods show month/day hour:minute with
                        // the minute padded to two digits, and seconds are added when periodCode
                        // is 1. Calendar.MONTH is zero-based, hence the + 1.
                        val periodCode = core.dataSource.period.seconds
                        val future = Math.max(0, maxIndex - config.maxIndex())
                        val builder = StringBuilder().append(labelForMainRender).append(' ')
                        val calendar = subChart.calendar
                        calendar.time = date
                        val futureText = if (future > 0) "+$future" else ""
                        val year = calendar.get(Calendar.YEAR)
                        val dateText = if (periodCode >= TimeUtils.PERIOD_1MO) {
                            "$year/${calendar.get(Calendar.MONTH) + 1}$futureText"
                        } else {
                            val yearText = if (year != TimeUtils.CURRENT_YEAR) "$year/" else "" // Show year if not this year.
                            val monthDay = "${calendar.get(Calendar.MONTH) + 1}/${calendar.get(Calendar.DAY_OF_MONTH)}"
                            if (periodCode >= TimeUtils.PERIOD_1D) {
                                yearText + monthDay + futureText
                            } else {
                                var time = "${calendar.get(Calendar.HOUR_OF_DAY)}:${TimeUtils.padTwoDigits(calendar.get(Calendar.MINUTE))}"
                                if (periodCode == 1) {
                                    time = time + ":" + TimeUtils.padTwoDigits(calendar.get(Calendar.SECOND))
                                }
                                "$monthDay $time$futureText"
                            }
                        }
                        labelForMainRender = builder.append(dateText).append(' ').toString()
                    }
                }
                if (config.title.isNotEmpty()) labelForMainRender = "${config.title} $labelForMainRender"
            }

            // Set before getLegendChunks is called, so the chunk calls receive the same index as
            // the date label.
            drawContext.lastIndex = maxIndex

            // The concise chunks are fetched once. The expanded variant, with true, is fetched
            // only when the mode needs it.
            val chunks = render.getLegendChunks(drawContext, false)
            // The Boolean turns off the wrap check below when true. In Auto, both outcomes set it
            // true; only Concise and cache mode allow wrapping.
            val (legendChunks, multiLine) = if (!config.isCacheMode()) {
                when (config.legendMode) {
                    ChartConfig.LegendMode.Auto -> {
                        // Check whether the concise legend fits in one line.
                        val line = with(StringBuilder().append(labelForMainRender)) {
                            var labels = ""
                            for (chunk in chunks) labels = StringBuilder().append(labels).append(chunk.text).toString()
                            append(labels).toString() }
                        paint.getTextBounds(line, 0, line.length, bounds)
                        if (bounds.width() < (subChart.right - subChart.left) * subChart.legendWidthRatio) {
                            Pair(chunks, true)                }
                        else {
                            Pair(render.getLegendChunks(drawContext, true), true)
                        }
                    }
                    ChartConfig.LegendMode.Expand -> {
                        Pair(render.getLegendChunks(drawContext, true), true)
                    }
                    ChartConfig.LegendMode.Concise -> Pair(chunks, false)
                }
            } else Pair(chunks, false)

            var x = config.dp(0f)
            for (i in 0 until legendChunks.size) {
                val chunk = legendChunks[i]
                // The EMPTY marker ends the list by identity; chunks after it are ignored.
                if (chunk === Render.EmptyLegendChunk.EMPTY) break
                // The label is prepended to the first chunk only.
                val label = if (i != 0) "" else labelForMainRender
                val chunkText = StringBuilder().append(label).append(chunk.text).toString()
                paint.getTextBounds(chunkText, 0, chunkText.length, bounds)
                val width = bounds.width()
                // The first chunk never wraps, so an overlong first chunk stays on its row. Each
                // later chunk moves to a new row when its right edge would pass the width limit.
                if (!multiLine && i > 0 && width + x > (subChart.right - subChart.left) * subChart.legendWidthRatio) {
                    // Wrap to the next line if the legend width is exceeded.
                    y = config.dp(0f) + height + y
                    x = config.dp(0f) // x
                }
                val chunkCanvas = drawContext.canvas
                // Cached chunks keep their baseline position and colour, so they can be drawn
                // after the background, whose height is only known once all rows are placed.
                if (config.isCacheMode()) sharedChunks.add(SubChart.CachedLegendChunk(chunkText, x, height + y, chunk.color))
                else {
                    paint.color = chunk.color
                    chunkCanvas.drawText(chunkText, x, height + y, paint)
                }
                // x moves past the measured text plus legendSpacing dp.
                x += config.dp(config.legendSpacing) + width
            }
            // Each render starts on a new row. A list holding only the EMPTY marker still advances
            // y, because the check is on list size.
            if (legendChunks.isNotEmpty()) y += config.dp(0f) + height
        }

        if (config.isCacheMode()) {
            config.theme?.also { theme ->
                // Background rectangle.
                val rect = RectF(config.dp(0f), config.dp(config.legendPaddingTop), subChart.right - subChart.left - config.dp(0f) * 2, y + config.dp(config.legendPaddingTop) * 2)
                val radius = config.dp(config.legendRadius)
                // A separate paint is used so that paint keeps the text settings needed for the
                // chunks drawn next.
                val paint = subChart.legendBackgroundPaint
                with(paint) {
                    reset()
                    color = theme.colorWhiteAlpha
                }
                drawContext.canvas.drawRoundRect(rect, radius, radius, paint)
            }
            // Draw legend chunks.
            val chunkCanvas = drawContext.canvas
            for (chunk in sharedChunks) {
                paint.color = chunk.color
                chunkCanvas.drawText(chunk.text, chunk.x, chunk.y, paint)
            }
            // The list is cleared after drawing, so the shared per-sub-chart list starts empty on
            // the next frame.
            sharedChunks.clear()
        }

        canvas.restoreToCount(save) // Restore
    }

    /**
     * Draws a vertical line at cursorIndex across the sub chart's height, using the canvas as
     * drawCharts has translated it and the sub chart's own matrix. cursorLineWidth only gates the
     * drawing; the stroke width comes from cursorStrokeWidth.
     */
    private fun drawCursorLine(canvas: Canvas, config: ChartConfig, theme: ChartTheme?, paint: Paint, drawContext: DrawContext, subChart: SubChart) {
        if (config.cursorLineWidth > 0 && config.cursorIndex >= 0 && theme != null) {
            with(paint) {
                reset()
                color = theme.translucentRedColor
                style = Paint.Style.STROKE
                strokeWidth = config.dp(config.cursorStrokeWidth)
            }
            val points = DrawContext.zeroOffset
            points[0] = config.cursorIndex.toFloat()
            points[1] = Float.NaN
            drawContext.matrix.mapPoints(points)
            val x = points[0]
            canvas.drawLine(x, 0f, x, (subChart.bottom - subChart.top), paint)
        }
    }

    /**
     * Every render in every sub chart must be a RenderWithThread, or the cast throws
     * ClassCastException. The command is applied to each render's state machine in turn: start a
     * calculation, adopt a finished one, or clear the data.
     */
    fun dispatchParallelWork(command: ParallelWorkCommand) {
        for (subChart in subCharts) for (render in subChart.renders) {
            (render as RenderWithThread).apply {
                when (command) {
                    ParallelWorkCommand.UpdateDrawnDataset -> {
                        // A calculation starts only when nothing is drawn yet or the drawn data
                        // set's serial no longer matches the input's, and only from the None
                        // state; otherwise an error is logged.
                        if (dataSet == NullDataSet.EMPTY || dataSet.serial != inputDataSet.serial) {
                            val state = calcState
                            if (state != CalcState.None) {
                                Log.e("RenderWithWorkThread", "startParallelCalcIfNeed(): Invalid state($calcState)")
                            } else if (state != CalcState.None) {
                                Log.e("RenderWithWorkThread", "queueWorkInCalcThread(): Invalid state($calcState)")
                            } else {
                                // Starting afresh clears any pending flag left by an earlier
                                // SetEmpty, so the new result will be adopted.
                                if (pending) pending = false
                                calcState = CalcState.Active
                                workCallback.onWorkStarted()
                                // Removing queued messages first keeps at most one message 1
                                // waiting on the work handler. After that, a ProviderTask is
                                // posted to the main handler with a 500 ms delay.
                                workHandler.removeMessages(1)
                                workHandler.obtainMessage(1).sendToTarget()
                                lastRequest = 0L
                                mainHandler.postDelayed(ProviderTask(this, 14), 500L)
                            }
                        }
                    }
                    // Only a Ready result is taken. If SetEmpty arrived while it was being
                    // calculated, pending is set and the drawn data set becomes EMPTY instead. In
                    // either case the state returns to None, and pending stays set until the next
                    // start clears it.
                    ParallelWorkCommand.CopyCalculated -> {
                        if (calcState == CalcState.Ready) {
                            calcState = CalcState.None
                            dataSet = if (pending) NullDataSet.EMPTY else calcDataSet
                            calcDataSet = NullDataSet.EMPTY
                            workCallback.onCallbackDone()
                        }
                    }
                    // Clears the drawn data now. A calculation already in progress or finished is
                    // marked pending so that CopyCalculated discards it, and a Ready result is
                    // dropped at once. The EMPTY data set then makes the next UpdateDrawnDataset
                    // start again.
                    ParallelWorkCommand.SetEmpty -> {
                        dataSet = NullDataSet.EMPTY
                        when (calcState) {
                            CalcState.None -> {}
                            CalcState.Active -> { pending = true; }
                            CalcState.Ready -> {
                                pending = true
                                calcDataSet = NullDataSet.EMPTY
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits config.height minus the header height among the sub charts by weight. For example,
     * with height 1000, header 100, weights 3 and 1, textSize 20 and dp(15) = 15, the slots are
     * 675 and 225. The first sub chart spans 50 to 660, the second 701 to 885, and the time scale
     * 900 to 1000.
     */
    fun updateLayout() {
        if (!needsLayout) return

        with(chartFragment) {
            val config = configProvider.chartConfig
            val headerHeight = ChartFragmentCore.computeHeaderHeight(config)

            val firstLabelY = config.textSize() * 2.5f
            val otherLabelY = config.textSize() * 1.3f
            val gradient = config.dp(15) // Height of gradient.

            var totalDomainSize = 0f
            // The weights must sum to more than zero while sub charts exist; otherwise the float
            // division below yields NaN or infinity. This loop and the next read chartFragment's
            // subChartList, not this.subCharts.
            for (subChart in subChartList.subCharts) totalDomainSize += subChart.weight

            val left = config.rightPadding
            val right = config.width.toFloat()
            val top = config.height - headerHeight

            val gradientLeft = config.dp(10)
            val leftOffset = config.dp(10)
            // The right edge of every sub chart: dp(10) left of where the value scale begins,
            // which is rightPadding from the view's right edge.
            val leftOffsetLabel = right - left - leftOffset
            var progress = 0f
            for ((index, subChart) in subChartList.subCharts.withIndex()) {
                val labelY = if (index == 0) firstLabelY else otherLabelY
                val scaledH = subChart.weight * top / totalDomainSize
                // t takes the slot's start before progress advances. progress ends at the slot's
                // end, and dp(15) is left below each sub chart for the header background to fill.
                val t = labelY + progress; progress += scaledH
                val b = progress - gradient

                // SubChart
                with(subChart) {
                    this.left = gradientLeft
                    this.right = leftOffsetLabel
                    this.top = t
                    this.bottom = b

                    // Value scale
                    with(valueScale) {
                        // Inside both `with` blocks, the locals `left` and `right` taken from
                        // config shadow the receivers' own properties, so this is the view width
                        // less rightPadding, one leftOffset past the sub chart's right edge.
                        this.left = right - left
                        this.right = config.width.toFloat()
                        this.top = t
                        this.bottom = b
                    }

                    // Background gradient
                    this.gradient = null
                }
            }
            with(timeScale) {
                this.gradient = null
                textHeight = -1

                this.left = gradientLeft
                this.right = leftOffsetLabel
                // The time scale takes the remaining strip from the last sub chart down to
                // the view bottom, which is headerHeight tall when the weights fill `top`.
                this.top = progress
                this.bottom = config.height.toFloat()
            }
            // Cleared only after every bound is written, so any later call is a no-op until
            // needsLayout is set again.
            needsLayout = false
        }
    }
}
