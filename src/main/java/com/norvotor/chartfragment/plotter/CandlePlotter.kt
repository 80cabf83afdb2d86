package com.norvotor.chartfragment.plotter

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

/**
 * With useAverage, each candle is averaged: close is the mean of O, H, L and C, and open is the
 * mean of the previous averaged open and close.
 */
class CandlePlotter(val useAverage: Boolean) : Plotter {

    open class Config(
            val shadeStyle: StylePair = StylePair(Color.DKGRAY, 3),
            val upColor: Int = Color.RED,
            val downColor: Int = Color.BLUE)
        : Plotter.Config(1) {
        /**
         * Given in x units. The body spans halfWidth, 0.3, on each side of the point's x.
         */
        val bodyWidth = 0.6f
    }

    // Also feed each value to the range's decimal tracking
    private val updateRange = true

    // Paths used for plotting OHLC candlestick shape
    private val wickPath = Path()
    private val upBodyPath = Path()
    private val downBodyPath = Path()

    // Local instance of AveCandleCalc for use when averaging
    val aveCalc = if (useAverage) AveCandleCalc() else null

    // Paints used for drawing paths
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun prepare(prepContext: PrepContext, plotConfig: Plotter.Config) {
        val dataSet = prepContext.dataSet ?: return
        val config = plotConfig as? CandlePlotter.Config ?: return

        // X-axis half width of bar body
        val halfWidth = config.bodyWidth * 0.5f

        // Raw values of the current point
        var prevOpen = Float.NaN
        var prevHigh = Float.NaN
        var prevLow = Float.NaN
        var prevClose = Float.NaN

        wickPath.reset()
        upBodyPath.reset()
        downBodyPath.reset()

        // If averaging, start from the first point so the first visible average
        // includes the points before the visible range.
        aveCalc?.hasPrev = false
        // When averaging, the loop starts at index 0 because each open depends on every earlier
        // averaged candle. Without averaging, only visible points are read.
        val initX = if (useAverage) 0 else prepContext.visibleCount
        for (index in initX until prepContext.totalCount) {
            val point = dataSet.getPoint(index)
            prevOpen = if (point != null) point.valueAt(2).toFloat() else Float.NaN
            prevHigh = if (point != null) point.valueAt(3).toFloat() else Float.NaN
            prevLow = if (point != null) point.valueAt(4).toFloat() else Float.NaN
            prevClose = if (point != null) point.valueAt(0).toFloat() else Float.NaN

            // Fill in missing original points with close
            if (prevOpen.isNaN()) {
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

            if (!closePoint.isNaN()) {
                if (aveCalc != null) {
                    // Calculate close
                    aveCalc.avgClose = (prevOpen + prevHigh + prevLow + prevClose) * 0.25f
                    if (aveCalc.avgClose.isNaN()) {
                        // Do not even try to average Closes with NaN values
                        aveCalc.avgOpen = prevOpen
                        aveCalc.avgHigh = prevHigh
                        aveCalc.avgLow = prevLow
                        aveCalc.avgClose = prevClose
                    } else {
                        // Calc open from average of previous open/close
                        // Use previous open/close, even if cached from x point outside the visible window
                        aveCalc.avgOpen =
                            if (aveCalc.hasPrev) (aveCalc.prevAvgOpen + aveCalc.prevAvgClose) * 0.5f
                            else (prevOpen + prevClose) * 0.5f
                        // High and low are widened to include the averaged open and close, so the
                        // body always stays inside the wick.
                        aveCalc.avgHigh = Math.max(prevHigh, Math.max(aveCalc.avgOpen, aveCalc.avgClose))
                        aveCalc.avgLow = Math.min(prevLow, Math.min(aveCalc.avgOpen, aveCalc.avgClose))
                        aveCalc.prevAvgOpen = aveCalc.avgOpen
                        aveCalc.prevAvgClose = aveCalc.avgClose
                        // The next averaged open is taken from the values stored here.
                        aveCalc.hasPrev = true
                    }

                    openPoint = aveCalc.avgOpen
                    highPoint = aveCalc.avgHigh
                    lowPoint = aveCalc.avgLow
                    closePoint = aveCalc.avgClose
                }

                // Skip points outside visible region, in case we need to use previous Open/Close
                if (index < prepContext.visibleCount) {
                    continue
                }

                // Array index is x value
                var ax = index.toFloat()

                // 1. Draw full range vertical line from low to high as stroke only
                wickPath.moveTo(ax, lowPoint)
                wickPath.lineTo(ax, highPoint)

                // Exact float equality. Only identical open and close draw a doji line instead of
                // a zero-height body.
                if (closePoint == openPoint) {
                    // 2. Draw Doji open/close horizontal tick mark on candlestick body when close == open

                    // Doji uses wickPath
                    wickPath.moveTo(ax - halfWidth, closePoint)
                    wickPath.lineTo(ax + halfWidth, closePoint)
                } else {
                    // 3. Select up or down path to add candlestick body block

                    // Add to up body path or down body path to be drawn in different colors
                    val path = if (closePoint >= openPoint) upBodyPath else downBodyPath
                    path.addRect(ax - halfWidth, openPoint, ax + halfWidth, closePoint,
                        Path.Direction.CW
                    )
                }
            }

            // Update range
            prepContext.minMax.includePoint(index.toDouble(), if (!highPoint.isNaN()) highPoint.toDouble() else closePoint.toDouble())
            prepContext.minMax.includePoint(index.toDouble(), if (!lowPoint.isNaN()) lowPoint.toDouble() else closePoint.toDouble())

            if (updateRange) {
                // Each of the four values, averaged when averaging, also goes to the range's
                // decimal tracking.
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
        // The wick is drawn first so bodies fill over it. Paths are transformed in place, so each
        // draw needs a fresh prepare.
        if (plotConfig is CandlePlotter.Config) {
            val canvas = drawContext.canvas

            // Draw wick line

            // Transform path for this draw
            wickPath.transform(drawContext.matrix)

            // Stroke the wick
            strokePaint.style = Paint.Style.STROKE
            strokePaint.strokeWidth = plotConfig.shadeStyle.width.toFloat()
            strokePaint.color = plotConfig.shadeStyle.color
            canvas.drawPath(wickPath, strokePaint)

            // Draw body blocks

            // Fill color
            fillPaint.style = Paint.Style.FILL

            // Fill up bodies
            upBodyPath.transform(drawContext.matrix)
            fillPaint.color =
                if (Dict.invertColors) plotConfig.downColor else plotConfig.upColor
            canvas.drawPath(upBodyPath, fillPaint)

            // Fill down bodies
            downBodyPath.transform(drawContext.matrix)
            fillPaint.color =
                if (Dict.invertColors) plotConfig.upColor else plotConfig.downColor
            canvas.drawPath(downBodyPath, fillPaint)
        }
    }

    // Running state of the averaged candle values
    class AveCandleCalc {
        /**
         * Current averaged candle. hasPrev, prevAvgOpen and prevAvgClose carry into the next
         * point's open.
         */
        var avgOpen = Float.NaN
        var avgHigh = Float.NaN
        var avgLow = Float.NaN
        var avgClose = Float.NaN
        var hasPrev = false
        var prevAvgOpen = Float.NaN
        var prevAvgClose = Float.NaN
    }
}
