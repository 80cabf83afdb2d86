/*
 * Draws a fixed-height ECG strip: a red grid of large squares, then a line through the samples,
 * with a spinner on top while loading. Time and voltage become pixels through the config's
 * mm-per-second and mm-per-mV scales, times pixels-per-mm, times screen density. X is measured
 * from the first sample, so the trace starts at the left edge, and 0 mV sits at mid-height. The
 * grid is shifted by the first sample's time so that it stays aligned with the trace as the window
 * moves.
 */
package com.telmetor.brainstem.screens.realtime.rhythm

import android.util.Log
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

@Composable
fun ECGChart(
    data: List<ECGDataPoint>,
    loading: Boolean,
    config: ECGScaleConfig = ECGScaleConfig()
) {
    var isDragging by remember { mutableStateOf(false) }
    var dragOffset by remember { mutableStateOf(0f) }
    Log.v("ECGChart", "Refresh - make sure you don't do it too often!")

    Box(
        modifier = Modifier
            .background(config.backgroundColor, RectangleShape)
            .height(config.chartHeight.dp)
            .fillMaxWidth()
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // Each horizontal drag change is consumed, so the gesture is not also acted on
                    // by other handlers that check for consumption.
                    detectHorizontalDragGestures(
                        onDragStart = { isDragging = true },
                        onDragEnd = { isDragging = false },
                        onDragCancel = { isDragging = false },
                        onHorizontalDrag = { change, _ ->
                            change.consume()
                        }
                    )
                }
        ) {
            // Calculate conversion factors
            val pixelsPerMm = config.pixelsPerMillimeter * density
            // With the defaults (3 px/mm) and density 2, a millimetre is 6 px, so 1 mV spans 10 ×
            // 6 = 60 px.
            val pxPerMv = config.millimetersPerMv * pixelsPerMm
            // With the same defaults, 25 mm/s × 6 px/mm gives 150 px per second.
            val pxPerSec = config.millimetersPerSecond * pixelsPerMm

            // Empty data falls back to 0, which only affects the grid offset because no path is
            // drawn.
            val startTimeMs = if (data.isNotEmpty()) data[0].timeMs else 0L

            // Helper function for X coordinate, relative to the first sample
            fun xForTime(timeMs: Long): Float {
                // The Long subtraction runs before the Float division, so large epoch timestamps
                // keep millisecond precision; a sample 400 ms after the first gives 0.4 × 150 = 60
                // px.
                val timeSec = (timeMs - startTimeMs) / 1000f
                return timeSec * pxPerSec
            }

            // Helper function for Y coordinate
            fun yForMv(mv: Float): Float =
                size.height / 2f - (mv * pxPerMv)

            // Draw vertical grid lines, shifted by the first sample's position
            // within its 1/5th second so the grid moves along with the trace
            val gridOffsetSec = (startTimeMs % 200L) / 1000f
            // The 200 ms period equals one 5 mm large square only at the default 25 mm/s. For a
            // start time of 1050 ms, 50 ms × 25 mm/s × 3 × 2 shifts the grid 7.5 px left.
            var x = -(density * (gridOffsetSec * config.millimetersPerSecond * config.pixelsPerMillimeter))

            val scaledStrokeWidth = config.gridWidth
            // The loop runs one large spacing (30 px with the defaults above) past the right edge,
            // so a partly visible last column still gets its line.
            while (x <= size.width + config.largeGridSpacingMm * config.pixelsPerMillimeter * density) {
                drawLine(
                    color = config.gridColor,
                    start = Offset(x, 0f),
                    end = Offset(x, size.height),
                    strokeWidth = scaledStrokeWidth * 2
                )
                x += config.largeGridSpacingMm * config.pixelsPerMillimeter * density
            }

            // Draw horizontal grid lines
            var y = size.height / 2f - (size.height / (config.largeGridSpacingMm * config.pixelsPerMillimeter * density) / 2f + 1).toInt() *
                    config.largeGridSpacingMm * config.pixelsPerMillimeter * density

            // The start is mid-height minus a whole number of spacings, so one line falls exactly
            // on 0 mV. For example, with height 288 and spacing 30, 288/30/2+1 = 5.8 truncates to
            // 5, giving y = 144 − 150 = −6.
            while (y <= size.height) {
                drawLine(
                    color = config.gridColor,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = scaledStrokeWidth*2
                )
                y += config.largeGridSpacingMm * config.pixelsPerMillimeter * density
            }

            // Step 2: Create path for ECG line
            val path = Path()
            if (data.isNotEmpty()) {
                // For each data point, calculate its position
                data.forEach { point ->
                    // Calculate x position based on time
                    val px = xForTime(point.timeMs)
                    // Calculate y position based on voltage
                    val py = yForMv(point.voltageInMv)

                    // Only the first point moves the pen and each later one draws a segment, so
                    // points are joined in list order; unsorted times make the line double back.
                    if (path.isEmpty) {
                        path.moveTo(px, py)
                    } else {
                        path.lineTo(px, py)
                    }
                }

                // Step 3: Draw ECG line
                drawPath(
                    path = path,
                    color = config.traceColor,
                    style = Stroke(
                        width = config.traceWidth,
                        cap = StrokeCap.Round,
                        join = StrokeJoin.Round
                    )
                )
            }
        }
        // The spinner is declared after the Canvas inside the Box, so it is drawn above the trace.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(36.dp)
                    .align(Alignment.Center)
            )

        }
    }
}
