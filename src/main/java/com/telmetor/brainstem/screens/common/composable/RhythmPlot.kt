/*
 * Draws each heart-rate sample against the sample after it on a square 0–2000 grid. RhythmPlot
 * reads the view model's shared state and turns its sample list into neighbouring pairs plus a
 * loading flag. ScatterPlot draws the border, grid and axis labels, and shows a centred spinner
 * instead of the points while loading. drawPoints turns each pair into pixel positions and fills
 * all the dots with one path.
 */
package com.telmetor.brainstem.screens.common.composable

import android.graphics.Path
import android.graphics.RectF
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asComposePath
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.dp

@Composable
fun RhythmPlot(
    viewModel: HeartRateViewModel,
    loading: Boolean = false
) {
    // Collecting the state flow makes this composable recompose each time the view model publishes
    // a new state.
    val uiState = viewModel.sharedState.collectAsState().value
    // For samples [800, 820, 790], windowed gives (800, 820) and (820, 790), and fewer than two
    // samples gives no pairs and so no dots. The spinner shows if either the state's visible flag
    // or the caller's loading flag is set.
    ScatterPlot(
            // Consecutive values paired as (n, n + 1)
            points = uiState.scatterPlotData.windowed(2) { it[0] to it[1] },
            loading = uiState.visible || loading
    )
}

@Composable
fun ScatterPlot(
        points: List<Pair<Short, Short>>,
        loading: Boolean,
        modifier: Modifier = Modifier
) {
    Box(modifier = modifier.background(Color.Blue)) {
        // The aspect ratio is set before the padding, so the area inside the padding stays square,
        // and the grid step worked out from the width also fits vertically.
        Canvas(modifier = Modifier.fillMaxWidth().aspectRatio(1.0f).padding(8.dp)) {
            val width = size.width
            val height = size.height
            // A full labelOffset is kept left and bottom for labels and half of one top and right,
            // so the bordered area spans width minus 1.5 labelOffset and its bottom sits at height
            // minus labelOffset.
            val labelOffset = 32.dp.toPx()
            val topInset = labelOffset / 2
            val squareSide = width - labelOffset * 1.5f
            // Each of the five steps stands for 400 units, matching the labels and the divisor in
            // drawPoints.
            val step = squareSide / 5
            val axisStroke = 1.dp.toPx()
            val labelSize = 12.dp.toPx()


            // Border
            drawRect(
                    color = Color.White,
                    topLeft = Offset(labelOffset, topInset),
                    size = Size(squareSide, height - labelOffset * 1.5f),
                    style = Stroke(width = axisStroke)
            )

            // Grid
            for (i in 1..4) {
                drawLine(
                        color = Color.Gray,
                        start = Offset(labelOffset + (i * step), topInset),
                        end = Offset(labelOffset + (i * step), height - labelOffset),
                        strokeWidth = axisStroke,
                        alpha = 0.5f
                )
            }
            for (i in 1..4) {
                drawLine(
                        color = Color.Gray,
                        start = Offset(labelOffset, height - (i * step) - labelOffset),
                        end = Offset(width - labelOffset * 0.5f, height - (i * step) - labelOffset),
                        strokeWidth = axisStroke,
                        alpha = 0.5f
                )
            }

            // Plot only if not showing a loader
            if (!loading) {
                // Every point is drawn in translucent white, then all but the first are drawn
                // again in red on top, so only the first pair stays white.
                drawPoints(points, width, labelOffset, height, Color.White.copy(alpha = 0.8f))
                drawPoints(points.drop(1), width, labelOffset, height, Color.Red)
            }

            // X-axis labels
            val canvas = drawContext.canvas.nativeCanvas
            for (i in 0..5) {
                val x = labelOffset + (i * step)
                val y = height - labelOffset + labelSize + 4.dp.toPx()
                val value = i * 400
                canvas.drawText(
                        "$value",
                        x,
                        y,
                        android.graphics.Paint().apply {
                            color = android.graphics.Color.WHITE
                            textSize = labelSize
                            textAlign = android.graphics.Paint.Align.CENTER
                        }
                )
            }

            // Y-axis labels
            for (i in 0..5) {
                val y = height - labelOffset - (i * step)
                // The labels are right-aligned 8dp left of the border, and the 4dp downward shift
                // roughly centres each one on its grid line.
                val x = labelOffset - 8.dp.toPx()
                val value = i * 400
                canvas.drawText(
                        "$value",
                        x,
                        y + 4.dp.toPx(),
                        android.graphics.Paint().apply {
                            color = android.graphics.Color.WHITE
                            textSize = labelSize
                            textAlign = android.graphics.Paint.Align.RIGHT
                        }
                )
            }
        }
        if (loading) CircularProgressIndicator(
                modifier = Modifier
                        .size(36.dp)
                        .align(Alignment.Center)
        )
    }
}

fun DrawScope.drawPoints(
    points: List<Pair<Short, Short>>,
    width: Float,
    labelOffset: Float,
    height: Float,
    color: Color
) {
    if (points.isEmpty()) return
    val radius = 3.dp.toPx()
    // All the dots go into one platform Path, so a single drawPath call fills them.
    val path = Path()
    points.forEach {
        // 0 maps to the left or bottom border and 2000 to the right or top one. With a 300px plot
        // area and a 32px labelOffset, a value of 1000 gives x = 300 * 0.5 + 32 = 182. y is
        // measured up from the bottom border because canvas y grows downward.
        val x = (width - labelOffset * 1.5f) * (it.first / 2000.0f) + labelOffset
        val y = (height - labelOffset * 1.5f)
                .let { h -> h * (it.second / 2000.0f) }
                .let { h -> height - (labelOffset + h) }
        val rect = RectF(x - radius, y - radius, x + radius, y + radius)
        path.addOval(rect, Path.Direction.CCW)
    }
    drawPath(path.asComposePath(), color)
}
