package com.telmetor.brainstem.screens.common.composable.scrollablelinechart

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.telmetor.brainstem.screens.rest.RestMetricsViewModel
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Minimum vertical gap between value labels, in multiples of the text size. A text size of 20
 * gives at least 36 px per label.
 */
private const val MIN_GRID_LINE_SPACING = 1.8f

@Composable
fun ChartScreen(viewModel: RestMetricsViewModel) {
    val uiState = viewModel.uiState.collectAsState().value
    // Drawn at half opacity when there are no data points.
    ScrollableLineChart(
        config = null, uiState = uiState,
        modifier = Modifier
            .alpha(if (uiState.hasDataPoints()) 1f else .5f)
            .fillMaxWidth()
            .padding(top = 8.dp)
    )
}

/**
 * Composable that displays a scrollable line chart.
 * @param config Configuration for the chart.
 * @param uiState UI state for the chart.
 * @param modifier Modifier for the composable.
 */
@Composable
fun ScrollableLineChart(
    config: ChartConfig?,
    uiState: ScrollableLineChartUiState,
    modifier: Modifier
) {
    // Use provided config or default if none
    val configs = config ?: ChartConfig()

    // Initialize variables
    val horizontalScrollState = rememberScrollState()
    // Zero until onSizeChanged reports the Row's width, so the first frame has zero height and the
    // next recomposition lays out the real size.
    var canvasWidth by remember { mutableIntStateOf(0) }
    // Recomputed on every composition from canvasWidth at a 4:3 ratio. A width of 400 px gives a
    // height of 300 px, converted to dp.
    var canvasHeight by remember { mutableStateOf(0.dp) }
    // Holds the configured spacing only until it is recomputed below for non-empty data.
    var pointSpacing = configs.pointSpacing

    val dataPoints = uiState.dataPoints

    // Provisional value. It is reassigned inside the Row once pointSpacing and the visible width
    // are known.
    var maxScrollOffset = dataPoints.size * pointSpacing - canvasWidth.toFloat()


    val scaleParams = uiState.scaleParams()
    val step = scaleParams.step

    // Calculate min and max values for scaling the chart
    val roundedMaxValue = scaleParams.maxVal
    val roundedMinValue = scaleParams.minVal
    // Rounds the highest point to a multiple of step; falls back to the scale max on failure.
    val maxValue = try {
        ((dataPoints.maxOfOrNull { uiState.pointValue(it) } ?: roundedMaxValue) / step)
            .roundToInt() * step
    } catch (e: Exception) {
        // roundToInt throws on NaN, for example a 0/0 division. The scale maximum is used in that
        // case.
        roundedMaxValue.toFloat()
    }.coerceAtLeast(roundedMaxValue.toFloat())

    // toInt truncates toward zero, so -47 with step 10 becomes -40, above the lowest point. 47
    // becomes 40. The result is then capped at the scale minimum.
    val minValue = try {
        // Scales the lowest point down by step
        ((dataPoints.minOfOrNull { uiState.pointValue(it) } ?: roundedMinValue) / step)
        // move it toward zero by dropping digits after decimal place
            .toInt()
        // scales it back up by multiplying with step
            .times(step)
            .toFloat()
    } catch (e: Exception) {
        roundedMinValue
    }.coerceAtMost(roundedMinValue)


    // Keyed on the scroll position, so every position change restarts the effect and cancels any
    // running spring.
    LaunchedEffect(horizontalScrollState.value) {
        // If scrolled past the maximum scroll offset
        if (horizontalScrollState.value > maxScrollOffset) {
            // Animate back to the maximum scroll offset so the latest data points stay in view.
            horizontalScrollState.animateScrollBy((maxScrollOffset.toInt() - horizontalScrollState.value).toFloat(), spring())
        }
    }

    // Chart height follows the measured width
    canvasHeight = with(LocalDensity.current) { (canvasWidth * 0.75f).toDp() }

    // Width left for the plot after the title and value-scale columns. Width 1000 minus 100 with
    // 10 points gives a spacing of 90, unless pointSpacingMin is larger.
    var onScreenWidth = canvasWidth
        .toFloat()
        .minus(with(LocalDensity.current) { (configs.verticalScaleWidth + configs.scaleTitleSize).toPx() })

    // Calculate the point spacing based on the data points and screen size
    if (dataPoints.isNotEmpty()) {
        //If the number of points * point spacing does not fill the screen, extend spacing for the
        //screen not to just widen.
        pointSpacing = max(onScreenWidth / dataPoints.size.toFloat(), configs.pointSpacingMin)
    }

    // Calculate the offset for the chart based on the point spacing
    val chartOffset = pointSpacing * 0.5f

    Row(
        modifier = modifier
            .fillMaxWidth()
            .onSizeChanged { size ->
                // Track changes in the size of the canvas for layout calculations.
                canvasWidth = size.width
            }.height(canvasHeight),
        verticalAlignment = Alignment.Top
    ) {
        Canvas(Modifier.width(configs.scaleTitleSize).height(canvasHeight)) {
            drawRect(color = configs.backgroundColor)

            val textPaint = android.graphics.Paint().apply {
                color = android.graphics.Color.WHITE
                textSize = configs.textSize
                textAlign = Paint.Align.CENTER
            }

            val canvas = drawContext.canvas.nativeCanvas
            //Draw the vertical scale title
            canvas.save()
            // Rotates about the column's center so the title reads bottom to top. Adding a third
            // of the text size to the baseline roughly centers the glyphs.
            canvas.rotate(-90f, size.width / 2, size.height / 2)
            canvas.drawText(
                uiState.vertScaleTitle,
                size.width / 20,
                (size.height / 2) + textPaint.textSize / 3,
                textPaint
            )
            // Restores the canvas so the rotation does not affect later drawing.
            canvas.restore()
        }

        Canvas(Modifier.width(configs.verticalScaleWidth).height(canvasHeight)) {
            drawRect(color = configs.backgroundColor)

            // Nothing to label when the value range is empty
            if (maxValue <= minValue) {
                // Returns early so the range divisions below never see a zero or negative range.
                return@Canvas
            }

            val textPaint = android.graphics.Paint().apply {
                color = android.graphics.Color.WHITE
                textSize = configs.textSize
                typeface = android.graphics.Typeface.DEFAULT
                textAlign = Paint.Align.RIGHT
            }

            // Height available above the time scale
            val availableHeight = size.height - configs.timeScaleHeight
            val valueRange = maxValue - minValue

            // Calculate number of labels that fit with MIN_GRID_LINE_SPACING text heights between them
            val maxPossibleLabels =
                (availableHeight / (configs.textSize * MIN_GRID_LINE_SPACING)).toInt()

            // Calculate the ideal step size
            val rawStep = valueRange / maxPossibleLabels

            // Round up the step size to a "nice" number (1, 2, 5, 10, 20, 50, etc.)
            val magnitude = 10.0.pow(floor(log10(rawStep.toDouble()))).toFloat()
            // floor(log10) places normalizedStep in [1, 10). A raw step of 37 gives magnitude 10
            // and normalized 3.7. That rounds up to 5, for an adjusted step of 50.
            val normalizedStep = rawStep / magnitude

            // Get a nice step size that rounds up
            val nicerStep = when {
                normalizedStep <= 1f -> 1f
                normalizedStep <= 2f -> 2f
                normalizedStep <= 5f -> 5f
                normalizedStep <= 10f -> 10f
                normalizedStep <= 20f -> 20f
                normalizedStep <= 50f -> 50f
                normalizedStep <= 100f -> 100f
                normalizedStep <= 200f -> 200f
                normalizedStep <= 500f -> 500f
                normalizedStep <= 1000f -> 1000f
                else -> 10f
            }

            // Apply magnitude back to get actual step size
            val adjustedStep = nicerStep * magnitude

            // Generate intervals using the nice step size
            val intervals = mutableListOf<Float>()
            // Round up the start value to the nearest multiple of the step
            var value = kotlin.math.ceil(minValue / adjustedStep) * adjustedStep

            // Labels start at the first multiple of the step at or above minValue. With a minimum
            // of -40 and step 50 they start at 0, then 50 and 100 while not above maxValue.
            while (value <= maxValue) {
                intervals.add(value)
                value += adjustedStep
            }

            // Draw the labels
            intervals.forEach { interval ->
                // Calculate y position based on the drawable area
                val yPos =
                    availableHeight - ((interval - minValue) * availableHeight / valueRange)

                // Format the label
                val intervalText = if (adjustedStep < 1f) {
                    // Steps below 1 show one decimal. String.format uses the default locale, so
                    // the separator can be a comma.
                    String.format("%.1f", interval)
                } else {
                    String.format("%d", interval.toInt())
                }

                // Draw the interval label
                drawContext.canvas.nativeCanvas.drawText(
                    intervalText,
                    size.width - configs.scaleTextPadding,
                    yPos + (textPaint.textSize / 3), // Center text vertically on the line
                    textPaint
                )

            }
        }

        // One spacing beyond the point count. With chartOffset, 10 points at 90 give a 990-wide
        // canvas and the last point at 855.
        var itemCount = dataPoints.size + 1

        // Store the maximum scroll offset to ensure the chart doesn't scroll beyond the content
        maxScrollOffset = itemCount * pointSpacing - onScreenWidth

        // Scrolling is enabled only when the points plus padding on both sides exceed the width
        // left after the two scale columns.
        val dataPointXPosition = pointSpacing * dataPoints.size

        //If the points exceed the screen size, pass in a scrollable modifer.
        val scrollRequired =
            (configs.chartLRPadding * 2) + dataPointXPosition > onScreenWidth

        // Shadows the parameter only inside this Row. The title canvas below still receives the
        // caller's modifier.
        val modifier = Modifier
            .fillMaxSize()
            // Conditionally apply scoll modifer
            .then(
                if (scrollRequired)
                    Modifier.horizontalScroll(horizontalScrollState)
                else
                    Modifier
            )

        Box(modifier = modifier) {
            // Canvas wide enough for every data point plus one extra spacing
            Canvas(Modifier.width(with(LocalDensity.current) { (itemCount * pointSpacing).toDp() }).height(canvasHeight)) {
                drawRect(color = configs.backgroundColor)
                // Grid lines use the scale step, not the label step chosen in the value column.
                // For a range of 0 to 100 with step 25, five lines are drawn, including the bottom
                // and top.
                if (configs.showHorizontalGridLines && maxValue > minValue) {
                    val valueRange = maxValue - minValue

                    // Calculate how many grid lines to draw based on the interval step
                    val stepCount = (valueRange / step).toInt()

                    // Draw interval lines
                    for (i in 0..stepCount) {
                        // Offset from minValue, so line i sits at minValue + i * step.
                        val value = i * step
                        // Position from bottom (start of chart area) to top (end of chart area)
                        // minus timescale height
                        val yPos = size.height - configs.timeScaleHeight - (size.height - configs.timeScaleHeight) * value / valueRange

                        // Draw the interval line
                        drawLine(
                            color = configs.gridLineColor,
                            start = Offset(0f, yPos),
                            end = Offset(size.width, yPos),
                            strokeWidth = 1f
                        )

                    }
                }

                val xPoints =
                    if (dataPoints.isNotEmpty()) {
                        (0 until dataPoints.size).map { it * pointSpacing }
                    } else {
                        listOf()
                    }

                val textPaint = android.graphics.Paint().apply {
                    color = android.graphics.Color.WHITE
                    textSize = configs.textSize
                    typeface = Typeface.DEFAULT
                    textAlign = Paint.Align.CENTER
                }

                xPoints.forEachIndexed { index, value ->
                    val x = value + chartOffset
                    // Timestamps are split on spaces. The second part is drawn on the first row
                    // and the first part beneath it. Without a space, the whole string goes on the
                    // first row.
                    val timeText = dataPoints[index].timestamp.split(" ")
                    //Draw time at the base
                    drawContext.canvas.nativeCanvas.drawText(
                        timeText.getOrElse(1) { timeText[0] },
                        x,
                        size.height - configs.timeScaleHeight + textPaint.textSize * 1.1f,
                        textPaint
                    )
                    if (timeText.size > 1) {
                        // Display the date below the time
                        drawContext.canvas.nativeCanvas.drawText(
                            timeText[0],
                            x,
                            size.height - configs.timeScaleHeight + textPaint.textSize * 2.3f,
                            textPaint
                        )
                    }

                    if (configs.showVerticalGridLines) {
                        // Draw vertical lines at each point down to the time scale.
                        drawLine(
                            color = configs.gridLineColor,
                            start = Offset(x, 0f),
                            end = Offset(x, size.height - configs.timeScaleHeight),
                            strokeWidth = 1f
                        )
                    }
                }

                val spacing = pointSpacing
                //Calculate the coordinates of every point for drawing the points and the line
                val drawValues = dataPoints.withIndex().map { (index, point) ->
                    val x = index * spacing + chartOffset
                    // minValue maps to the top of the time scale and maxValue to 0. With height
                    // 300, time scale 40 and range 0 to 100, the value 25 gives 260 - 65 = 195.
                    val y = size.height - configs.timeScaleHeight -
                            (((uiState.pointValue(point) - minValue) / (maxValue - minValue)) * (size.height - configs.timeScaleHeight))

                    Pair(x, y)
                }

                // Draw the chart lines
                val line = Path().apply {
                    // Circles are drawn while the path is built, before drawPath, so the line is
                    // stroked over the dots.
                    drawValues.forEachIndexed { index, (x, y) ->
                        if (index == 0) moveTo(x, y) else lineTo(
                            x,
                            y
                        )
                        //Draw circle on the point
                        drawCircle(
                            color = uiState.chartColor,
                            radius = configs.pointRadius,
                            center = Offset(x, y)
                        )
                    }
                }
                //Draw the actual path of each point to the next point in order.
                drawPath(
                    path = line,
                    color = uiState.chartColor,
                    style = Stroke(width = configs.lineWidth)
                )

                // Uses the same mapping as the points. The result is not clamped, so an average
                // outside the range is drawn off the plot area.
                if (uiState.isBaselineShown) {
                    // Calculate y-coordinate for the average line
                    val runningAverageY: Float =
                        size.height - configs.timeScaleHeight -
                                ((uiState.selectedMetricAverage - minValue) / (maxValue - minValue)) *
                                (size.height - configs.timeScaleHeight)

                    // Draw the average line
                    drawLine(
                        color = uiState.chartColor,
                        start = Offset(0f, runningAverageY),
                        end = Offset(size.width, runningAverageY),
                        strokeWidth = 2f
                    )
                }
            }
        }
    }
    //This section is the horizontal title scale
    Canvas(
        modifier
            .fillMaxWidth()
            .height(configs.scaleTitleSize)
            .padding(
                start = configs.verticalScaleWidth + configs.scaleTitleSize
            )
    ) {
        // Draw the horizontal scale title (time)
        drawRect(color = configs.backgroundColor)
        // The axis title is 1.2 times the tick label size.
        val horizontalScaleTextPaint = android.graphics.Paint().apply {
            color = android.graphics.Color.WHITE
            textSize = configs.textSize * 1.2f
            textAlign = Paint.Align.CENTER
        }

        val canvas = drawContext.canvas.nativeCanvas

        // Draw the horizontal scale title (time)
        canvas.drawText(
            uiState.horScaleTitle,
            size.width / 2,
            (size.height / 2) + horizontalScaleTextPaint.textSize / 3,
            horizontalScaleTextPaint
        )
    }
}
