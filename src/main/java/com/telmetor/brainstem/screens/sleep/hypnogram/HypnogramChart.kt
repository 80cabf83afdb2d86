/*
 * Draws a sleep hypnogram with Compose. HypnogramChart shows a progress spinner, a placeholder
 * message or the chart. HypnogramContent widens the session to whole hours and draws on a Canvas:
 * one horizontal band per stage in stageOrder, dashed hourly gridlines, and a colored bar per
 * segment. TimeAxisLabels is laid over the 20dp strip at the bottom, which the Canvas leaves free
 * through its bottom padding. The Canvas and the label layout map time to x with the same formula,
 * (t - start) / span * width, over the same rounded range, so the labels fall on the gridlines.
 * HypnogramLegend stands apart and shows swatches for the four drawn stages.
 */
package com.telmetor.brainstem.screens.sleep.hypnogram

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.Layout
import com.telmetor.brainstem.screens.sleep.sleep_rhythms.TimeRange
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telmetor.brainstem.screens.share_upload.BrainstemTheme
import com.telmetor.brainstem.screens.sleep.HypnogramData
import com.telmetor.brainstem.screens.sleep.SleepStage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val deepColor = Color(0xFF2D4778)
private val lightColor = Color(0xFF588CBE)
private val remColor = Color(0xFF85C9FA)
private val awakeColor = Color.White
private val unknownColor = Color.DarkGray
private val labelColor = Color.White
private val gridColor = Color.DarkGray

/**
 * A stage's index here is its row, so AWAKE is drawn in the top row and DEEP in the bottom. Stages
 * not listed here, such as UNKNOWN and UNDEFINED, have no row and are skipped when drawing.
 */
private val stageOrder = listOf(
    SleepStage.AWAKE,
    SleepStage.REM,
    SleepStage.LIGHT,
    SleepStage.DEEP
)

@Composable
fun HypnogramChart(
    modifier: Modifier = Modifier,
    data: HypnogramData?,
    analyzing: Boolean = false,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(4f / 3f),
        contentAlignment = Alignment.Center
    ) {
        // analyzing is checked first, so the spinner shows even when data is already present.
        when {
            analyzing -> {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(modifier = Modifier.size(36.dp), color = BrainstemTheme.colorScheme.brandPrimary)
                    Spacer(modifier = Modifier.height(12.dp))
                    Text("Analyzing sleep data...", color = BrainstemTheme.colorScheme.brandPrimary)
                }
            }
            data == null -> {
                Text(text = "Hypnogram not available yet", color = Color.White)
            }
            else -> {
                HypnogramContent(modifier = Modifier.fillMaxSize(), data = data)
            }
        }
    }
}

@Composable
private fun HypnogramContent(modifier: Modifier = Modifier, data: HypnogramData) {
    // Widens the session to whole hours so gridlines and labels sit on hour boundaries. For
    // example, 23:20 to 06:40 becomes 23:00 to 07:00. Integer division truncates, so the start
    // floors, and adding 3_599_999 before dividing makes the end round up. An end already on the
    // hour stays where it is. The rounding works on epoch milliseconds, so it lands on UTC hours.
    // The range is recomputed only when data changes.
    val timeRange = remember(data) {
        val startTime = data.sessionStartTime
        val endTime = data.sessionEndTime
        val startSlot = (startTime / 3_600_000L) * 3_600_000L
        val endSlot = ((endTime + 3_599_999L) / 3_600_000L) * 3_600_000L
        TimeRange(startSlot, endSlot)
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The 20dp bottom padding reserves the strip where TimeAxisLabels is placed, so the bars
        // never cover the labels.
        Canvas(modifier = Modifier.fillMaxSize().padding(start = 0.dp, bottom = 20.dp)) {
            val w = size.width
            val h = size.height
            val timeSpan = (timeRange.endTime - timeRange.startTime).toFloat()
            val rowHeight = h / stageOrder.size

            // Guards the divisions below. After rounding, the span is zero or negative only when
            // the end is not after the start.
            if (timeSpan <= 0) return@Canvas

            // 1. Draw Grid Lines (Horizontal for each stage, Vertical for each hour)
            // Horizontal lines
            stageOrder.forEachIndexed { index, _ ->
                val y = index * rowHeight
                // Each row gets a line at its top edge only, so nothing is drawn along the bottom
                // edge at y = h.
                drawLine(
                    color = gridColor,
                    start = Offset(0f, y),
                    end = Offset(w, y),
                    strokeWidth = 1.dp.toPx()
                )
            }

            // Vertical hour lines
            var tick = timeRange.startTime
            // The end is inclusive, so a 23:00 to 07:00 range gets nine lines, and the last one is
            // at x = w.
            while (tick <= timeRange.endTime) {
                val tickX = ((tick - timeRange.startTime) / timeSpan) * w
                drawLine(
                    color = gridColor,
                    start = Offset(tickX, 0f),
                    end = Offset(tickX, h),
                    strokeWidth = 1.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(2.dp.toPx(), 5.dp.toPx()))
                )
                tick += 3_600_000L // Next hour
            }

            // 2. Draw Data Segments
            data.stages.forEach { segment ->
                val x1 = ((segment.startTime - timeRange.startTime) / timeSpan) * w
                val x2 = ((segment.endTime - timeRange.startTime) / timeSpan) * w
                
                // indexOf returns -1 for stages missing from stageOrder, so UNKNOWN and UNDEFINED
                // segments are never drawn and the unknownColor branch below is not reached from
                // here.
                val stageIndex = stageOrder.indexOf(segment.stage)
                if (stageIndex != -1) {
                    val rowTop = stageIndex * rowHeight
                    drawRect(
                        color = when (segment.stage) {
                            SleepStage.DEEP -> deepColor
                            SleepStage.LIGHT -> lightColor
                            SleepStage.REM -> remColor
                            SleepStage.AWAKE -> awakeColor
                            SleepStage.UNKNOWN, SleepStage.UNDEFINED -> unknownColor
                        },
                        topLeft = Offset(x1, rowTop),
                        size = Size(x2 - x1, rowHeight)
                    )
                }
            }
        }
        TimeAxisLabels(
            timeRange = timeRange,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomStart)
                .height(20.dp)
                .padding(start = 0.dp)
        )
    }
}

/**
 * The swatches reuse the bar colors in the same top-to-bottom order as stageOrder; lightColor
 * carries the label Transition here.
 */
@Composable
fun HypnogramLegend(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        LegendItem(color = awakeColor, label = "Awake")
        LegendItem(color = remColor, label = "REM")
        LegendItem(color = lightColor, label = "Transition")
        LegendItem(color = deepColor, label = "Deep")
    }
}

@Composable
private fun LegendItem(color: Color, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Box(modifier = Modifier.size(12.dp).background(color, RectangleShape))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = label, color = Color.White, fontSize = 12.sp)
    }
}

@Composable
private fun TimeAxisLabels(timeRange: TimeRange, modifier: Modifier = Modifier) {
    // The pattern H gives the hour of day in the device time zone without a leading zero, for
    // example 7 or 23.
    val formatter = SimpleDateFormat("H", Locale.getDefault())
    
    // The policy captures timeRange, so it is rebuilt when the range changes. Its children are the
    // Texts emitted by the content lambda below.
    val placables = remember(timeRange) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                val placeables = measurables.map {
                    // Removing the width limit lets each label measure at its natural width
                    // instead of being squeezed by the strip.
                    it.measure(constraints.copy(minWidth = 0, maxWidth = Int.MAX_VALUE))
                }

                return layout(constraints.maxWidth, constraints.maxHeight) {
                    val w = constraints.maxWidth.toFloat()
                    val timeSpan = (timeRange.endTime - timeRange.startTime).toFloat()
                    if (timeSpan <= 0) return@layout

                    // Placement relies on the children arriving in the same order and count as the
                    // ticks emitted in content, so the nth label lands on the nth hour.
                    var tick = timeRange.startTime
                    for (placeable in placeables) {
                        val x = ((tick - timeRange.startTime) / timeSpan) * w
                        // Each label is centered on its tick, then clamped so the edge labels stay
                        // inside. For example, with a width of 300px and a label 20px wide, the
                        // first label would start at -10 and is clamped to 0, and the last would
                        // start at 290 and is clamped to 280.
                        val centeredX = x - (placeable.width / 2)
                        val clampedX = centeredX.coerceIn(0f, (constraints.maxWidth - placeable.width).toFloat())
                        placeable.place(clampedX.toInt(), 0)
                        tick += 3_600_000L
                    }
                }
            }
        }
    }

    Layout(
        content = {
            var tick = timeRange.startTime
            while (tick <= timeRange.endTime) {
                // The ticks were rounded on epoch hours, but the labels are formatted in the
                // device time zone. In a zone with a whole-hour offset, these are still whole
                // local hours.
                val text = formatter.format(Date(tick))
                Text(text = text, color = labelColor, fontSize = 12.sp)
                tick += 3_600_000L
            }
        },
        modifier = modifier,
        measurePolicy = placables
    )
}
