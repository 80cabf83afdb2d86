/*
 * Draws a sleep-session chart: a stage legend, then either a loading or empty message or a
 * scrollable six-row timeline with a time axis underneath. RhythmBarChartContent works out one
 * time range from whichever session data is present, and each row maps its timestamps to x
 * positions with the same linear formula. buildHalfHourTicks supplies both the vertical grid lines
 * on the Canvas and the labels in TimeAxisLabels, so grid and labels line up. The Canvas and the
 * axis share one scroll state and the same start and end padding, so they stay in step while
 * scrolling.
 */
package com.telmetor.brainstem.screens.sleep.sleep_rhythms

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmetor.brainstem.screens.share_upload.BrainstemTheme
import com.telmetor.brainstem.screens.sleep.MovementType
import com.telmetor.brainstem.screens.sleep.SleepStage
import com.telmetor.brainstem.screens.sleep.SleepState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ---------------------------------------------------------------------------
// Color constants
// ---------------------------------------------------------------------------

// Sleep stage colors
private val DeepStageColor    = Color(0xFF2D4778)
/**
 * The four stage colors are used both for row 0 of the chart and for the legend, so changing one
 * here changes both together.
 */
private val LightStageColor   = Color(0xFF588CBE)
private val RemStageColor     = Color(0xFF85C9FA)
private val AwakeStageColor   = Color.White
private val UnknownStageColor = Color.Gray

// Structural / axis
private val LabelColor    = AwakeStageColor
/**
 * GridLineColor draws the vertical tick lines, and GridRowColor draws the horizontal lines between
 * rows.
 */
private val GridLineColor = Color(0xFF444444)
private val GridRowColor  = Color(0x77444444)

// Vascular rhythm levels
private val HighRhythmColor = Color(0xFFCCCCCC)
private val MidRhythmColor  = Color(0xFF999999)
private val LowRhythmColor  = Color(0xFF666666)

// Event-specific
private val RriChangeColor         = Color(0xAAFF9933)
private val MovementColor          = Color(0xAAA52A2A)
private val MovementTypeColor      = Color(0xAAFFFF00)
private val HeartRateDefaultColor  = Color(0xAAFFA500)
/**
 * HeartRateHighColor is used only for heart rate runs whose zoneType is 170; every other run uses
 * HeartRateDefaultColor.
 */
private val HeartRateHighColor     = Color.Red
/**
 * Used only for DIP events in row 2; other event types are not drawn.
 */
private val DipSpikeColor          = Color(0xFFA52627)

private val SleepStageOrder = listOf(
    SleepStage.AWAKE,
    SleepStage.REM,
    SleepStage.LIGHT,
    SleepStage.DEEP
)

/**
 * One legend entry: a 12dp square of the color, a 4dp gap, then the label in white.
 */
@Composable
private fun LegendItem(color: Color, label: String) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Companion.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(12.dp)
                .background(color, RectangleShape)
        )

        Spacer(modifier = Modifier.width(4.dp))

        Text(
            text = label,
            color = Color.White,
            fontSize = 12.sp
        )
    }
}

/**
 * Public entry point that shows the legend above a fixed 380dp area whose content depends on
 * sleepState.
 */
@Composable
fun RhythmBarChart(
    modifier: Modifier,
    sleepState: SleepState
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Companion.Start
    ) {
        RhythmChartLegend()

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(380.dp),
            contentAlignment = Alignment.Companion.Center
        ) {
            // The branches are checked in order, so the spinner wins while isCalculating is true
            // even if earlier analysis data is still present.
            when {
                sleepState.isCalculating -> {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Companion.CenterHorizontally
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(36.dp),
                            color = BrainstemTheme.colorScheme.brandPrimary
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            text = "Analyzing sleep data...",
                            color = BrainstemTheme.colorScheme.brandPrimary
                        )
                    }
                }

                // Reached only when calculation is finished and there is still no analysis data.
                sleepState.sleepAnalysisData == null -> {
                    Text(
                        text = "Rhythm data not available yet",
                        color = Color.White
                    )
                }

                else -> {
                    // This branch runs only when sleepAnalysisData is non-null, which is what the
                    // !! inside RhythmBarChartContent relies on.
                    RhythmBarChartContent(
                        modifier = Modifier.Companion.fillMaxWidth(),
                        sleepState = sleepState
                    )
                }
            }
        }
    }
}

/**
 * Lays out a 40dp label column on the left, the scrollable Canvas to its right, and the time axis
 * in the bottom 20dp, all overlaid in one Box.
 */
@Composable
private fun RhythmBarChartContent(
    modifier: Modifier,
    sleepState: SleepState
) {
    // Takes the earliest start and latest end across hypnogram, vascular and cardiovascular
    // sessions, skipping any that are null. It is recomputed only when sleepAnalysisData changes.
    // Event rows are not used to widen the range, so events outside it are dropped or drawn off
    // the visible span.
    val timelineRange = remember(sleepState.sleepAnalysisData) {
        val data = sleepState.sleepAnalysisData!!
        var min = Long.MAX_VALUE
        var max = Long.MIN_VALUE
        data.hypnogramData?.let {
            min = minOf(min, it.sessionStartTime)
            max = maxOf(max, it.sessionEndTime)
        }
        data.vascularRhythmData?.let {
            min = minOf(min, it.sessionStartTime)
            max = maxOf(max, it.sessionEndTime)
        }
        data.cardiovascularData?.let { cv ->
            min = minOf(min, cv.sessionStartTime)
            max = maxOf(max, cv.sessionEndTime)
        }
        // Both sentinels are still in place only when all three session sources are null; the
        // chart then covers the 8 hours ending now.
        if (min == Long.MAX_VALUE || max == Long.MIN_VALUE) {
            // fallback 8 hours
            val now = System.currentTimeMillis()
            TimeRange(now - 8 * 3600 * 1000, now)
        } else {
            TimeRange(min, max)
        }
    }

    // Dp of chart width per second of range; for example an 8 hour range is 28800 s × 0.075 = 2160
    // dp wide.
    val PIXELS_PER_SECOND = 0.075f
    val totalChartWidthDp = remember(timelineRange) {
        (timelineRange.duration() / 1000f) * PIXELS_PER_SECOND
    }.dp

    // The same state is passed to both horizontalScroll modifiers below, so the Canvas and the
    // time axis scroll together.
    val horizontalScrollState = rememberScrollState() // for syncing scroll

    Box(modifier = modifier) {

        // ────────────────────────────────────────────────
        // Row labels column (left side)
        // ────────────────────────────────────────────────
        Column(
            modifier = Modifier
                .width(40.dp)
                .fillMaxHeight()
                .padding(bottom = 20.dp),  // compensate time axis height
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Companion.Start
        ) {
            // Six labels at 60dp each make 360dp, which matches the 380dp area minus the 20dp
            // bottom padding, so each label lines up with one of the Canvas's six rows.
            RhythmRowLabel("Sleep\nStages")
            RhythmRowLabel("Vascular\nRhythms")
            RhythmRowLabel("Cyclic\nRhythms")
            RhythmRowLabel("Atypical\nRhythms")
            RhythmRowLabel("Movement")
            RhythmRowLabel("Fast\nRhythms")
        }

        // ────────────────────────────────────────────────
        // Chart in scrollable part
        // ────────────────────────────────────────────────
        Box(
            modifier = Modifier
                .Companion
                .fillMaxWidth()
                .padding(start = 40.dp, bottom = 20.dp)
                .horizontalScroll(horizontalScrollState),
            contentAlignment = Alignment.Companion.TopStart
        ) {
            // Padding comes after width, so the drawable size is the chart width minus 26dp.
            // TimeAxisLabels uses the same padding, which keeps label positions and grid lines on
            // the same scale.
            Canvas(
                modifier = Modifier
                    .Companion
                    .width(totalChartWidthDp)
                    .fillMaxHeight()
                    .padding(start = 10.dp, end = 16.dp)  // 10.dp matches axis padding
            ) {
                val w = size.width
                val h = size.height
                // Must match the number of RhythmRowLabel calls on the left; each row gets an
                // equal share of the height.
                val rows = 6
                val rowH = h / rows

                val total = timelineRange.duration().toFloat()
                // Skips drawing when the range has no length, which also avoids dividing by zero
                // below.
                if (total <= 0f) return@Canvas

                // ── Background grid ──
                repeat(rows + 1) { index ->  // +1 to draw bottom line too
                    val y = index * rowH
                    drawLine(
                        color = GridRowColor,
                        start = Offset(0f, y),
                        end = Offset(w, y),
                        strokeWidth = 1.dp.toPx()
                    )
                }

                // The same tick list used for the axis labels, so every label sits over a grid
                // line, including lines at the exact start and end.
                buildHalfHourTicks(timelineRange).forEach { t ->
                    val x = ((t - timelineRange.startTime) / total) * w
                    drawLine(
                        color = GridLineColor,
                        start = Offset(x, 0f),
                        end = Offset(x, h),
                        strokeWidth = 1.dp.toPx()
                    )
                }

                // ── Rows ──
                val data = sleepState.sleepAnalysisData

                // Row 0: Sleep stages
                data?.hypnogramData?.let { hyp ->
                    val rowIndex = 0
                    val yTop = rowIndex * rowH
                    // Every row maps time to x as (t − start) / total × w; for a 2000 px wide
                    // canvas, a point 4 h into an 8 h range lands at x = 1000.
                    hyp.stages.forEach { block ->
                        val x1 = ((block.startTime - timelineRange.startTime) / total) * w
                        val x2 = ((block.endTime - timelineRange.startTime) / total) * w
                        val color = when (block.stage) {
                            SleepStage.DEEP -> DeepStageColor
                            SleepStage.LIGHT -> LightStageColor
                            SleepStage.REM -> RemStageColor
                            SleepStage.AWAKE -> AwakeStageColor
                            SleepStage.UNKNOWN, SleepStage.UNDEFINED -> UnknownStageColor
                        }
                        // Bars are 3px shorter than the row so neighbouring rows stay visibly
                        // separated; bars are not clipped to the range.
                        drawRect(
                            color = color,
                            topLeft = Offset(x1, yTop),
                            size = Size(x2 - x1, rowH - 3f)
                        )
                    }
                }

                // Row 1
                data?.vascularRhythmData?.let { vas ->
                    val rowIndex = 1
                    val yTop = rowIndex * rowH
                    vas.segments.forEach { chunk ->
                        val x1 = ((chunk.start - timelineRange.startTime) / total) * w
                        val x2 = ((chunk.end - timelineRange.startTime) / total) * w
                        // Each vascular segment is filled with a shade chosen by its level.
                        val color = when (chunk.level) {
                            TimeChunk.Level.HIGH -> HighRhythmColor
                            TimeChunk.Level.MID -> MidRhythmColor
                            TimeChunk.Level.LOW -> LowRhythmColor
                        }
                        drawRect(
                            color = color,
                            topLeft = Offset(x1, yTop),
                            size = Size(x2 - x1, rowH - 3f)
                        )
                    }
                }

                // Row 2
                data?.dipSpikeEvents?.let { events ->
                    val rowIndex = 2
                    val yTop = rowIndex * rowH
                    val strokeW = 1.dp.toPx()
                    events.forEach { evt ->
                        val x = ((evt.startTime - timelineRange.startTime) / total) * w
                        // Point events outside the range would land off the canvas, so they are
                        // skipped.
                        if (x in 0f..w) {
                            // Only DIP events get a line; every other type falls into the empty
                            // branch.
                            when (evt.type) {
                                DipSpikeEvent.Type.DIP -> {
                                    drawLine(
                                        color = DipSpikeColor,
                                        start = Offset(x, yTop),
                                        end = Offset(x, yTop + rowH - 3f),
                                        strokeWidth = strokeW
                                    )
                                }

                                else -> {}
                            }
                        }
                    }
                }

                // Row 3
                data?.rriChanges?.let { rriList ->
                    val yTop = 3 * rowH
                    val strokeW = 1.dp.toPx()
                    rriList.forEach { change ->
                        val x = ((change.timestamp - timelineRange.startTime) / total) * w
                        if (x in 0f..w) {
                            drawLine(
                                color = RriChangeColor,
                                start = Offset(x, yTop),
                                end = Offset(x, yTop + rowH - 3f),
                                strokeWidth = strokeW
                            )
                        }
                    }
                }

                // Row 4: Movements
                val yTop4 = rowH * 4
                val strokeW4 = 2.dp.toPx()
                // Movement lines are 2dp wide, twice the width of the other event lines.
                data?.movements?.forEach { move ->
                    val x = ((move.timestamp - timelineRange.startTime) / total) * w

                    if (x in 0f..w) {
                        // High and low movements share one color. Only NONE uses
                        // MovementTypeColor.
                        val color = when (move.type) {
                            MovementType.HIGH -> MovementColor
                            MovementType.LOW -> MovementColor
                            MovementType.NONE -> MovementTypeColor
                        }
                        drawLine(
                            color = color,
                            start = Offset(x, yTop4),
                            end = Offset(x, yTop4 + rowH - 3f),
                            strokeWidth = strokeW4
                        )
                    }
                }

                // Row 5: Heart rate zones
                data?.heartRateRuns?.let { hrList ->
                    val rowIndex = 5
                    val yTop = rowIndex * rowH
                    hrList.forEach { run ->
                        val x1 = ((run.startTime - timelineRange.startTime) / total) * w
                        val x2 = ((run.endTime - timelineRange.startTime) / total) * w
                        // 130 and any unmatched value both give the default color, so only 170
                        // changes the look.
                        val color = when (run.zoneType) {
                            130 -> HeartRateDefaultColor
                            170 -> HeartRateHighColor
                            else -> HeartRateDefaultColor
                        }
                        drawRect(
                            color = color,
                            topLeft = Offset(x1, yTop),
                            size = Size(x2 - x1, rowH - 3f)
                        )
                    }
                }

            }
        }

        // ────────────────────────────────────────────────
        // Time axis labels (aligned with canvas)
        // ────────────────────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(20.dp)
                .align(Alignment.Companion.BottomStart)
                .padding(start = 40.dp)
                .horizontalScroll(horizontalScrollState),
            contentAlignment = Alignment.Companion.TopStart
        ) {
            // Sits in the bottom 20dp with the same start offset and scroll state as the chart, so
            // labels track the grid while scrolling.
            TimeAxisLabels(
                timelineRange = timelineRange,
                totalWidthDp = totalChartWidthDp.value,
                modifier = Modifier
                    .Companion
                    .width(totalChartWidthDp)
                    .height(20.dp)
                    .padding(start = 10.dp, end = 16.dp)  // same padding as canvas!
            )
        }
    }
}

/**
 * Explains only the sleep stage colors of row 0; the other rows have no legend.
 */
@Composable
fun RhythmChartLegend(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Companion.CenterVertically
    ) {
        LegendItem(AwakeStageColor, "Awake")
        LegendItem(RemStageColor, "REM")
        LegendItem(LightStageColor, "Light")
        LegendItem(DeepStageColor, "Deep")
    }
}

// ── Row label (left side) ──
@Composable
private fun RhythmRowLabel(text: String) {
    // 60dp tall so that six labels match the six 60dp chart rows.
    Box(
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth(),
        contentAlignment = Alignment.Companion.Center
    ) {
        // Rotated text with softWrap off and visible overflow, so a label longer than the 40dp
        // column is drawn in full instead of being cut off or wrapped.
        Text(
            text = text,
            modifier = Modifier.graphicsLayer { rotationZ = -90f },
            color = LabelColor,
            fontSize = 10.sp,
            textAlign = TextAlign.Companion.Center,
            lineHeight = 12.sp,
            overflow = TextOverflow.Visible,
            softWrap = false
        )
    }
}

// ── Time axis labels ──
@Composable
private fun TimeAxisLabels(
    timelineRange: TimeRange,
    totalWidthDp: Float,
    modifier: Modifier
) {
    // Formats tick times as hour and minute in the device's default time zone.
    val timeFormat = SimpleDateFormat("H:mm", Locale.getDefault())
    val ticks = buildHalfHourTicks(timelineRange)

    // Skip labels closer than 10 minutes to the previous visible one
    val visibleLabels = ArrayList<Pair<Int, Long>>()

    // Keeps the first tick and any tick at least 10 minutes after the last kept one. For example,
    // with ticks 22:47, 23:00 … 6:00, 6:05, 23:00 is kept (13 min) but 6:05 is dropped (5 min), so
    // the end time may have no label.
    ticks.forEachIndexed { index, ts ->
        if (index == 0 || visibleLabels.isEmpty() || ts - visibleLabels.last().second >= 600000) {
            visibleLabels += index to ts
        }
    }

    Layout(
        content = {
            visibleLabels.forEach { (_, ts) ->
                Text(
                    text = timeFormat.format(Date(ts)),
                    color = LabelColor,
                    fontSize = 12.sp
                )
            }
        },
        modifier = modifier
    ) { measurables, constraints ->
        val placeables = measurables.map {
            // Labels are measured without a width limit so a time string is never squeezed or
            // wrapped.
            it.measure(constraints.copy(minWidth = 0, maxWidth = Int.MAX_VALUE))
        }

        layout(constraints.maxWidth, constraints.maxHeight) {
            val range = timelineRange.duration().toFloat()
            if (range <= 0f) return@layout

            visibleLabels.forEachIndexed { index, (_, ts) ->
                if (index >= placeables.size) return@forEachIndexed
                val placeable = placeables[index]

                val pos = (ts - timelineRange.startTime) / range
                // Centers each label on its tick's x, using the same linear mapping as the Canvas.
                val px = pos * constraints.maxWidth - placeable.width / 2f

                // Clamping at −10dp lets the first label, centered at x = 0, spread into the 10dp
                // start padding without moving further left; the right side is not clamped.
                placeable.place(
                    x = px.coerceAtLeast(-10.dp.toPx()).toInt(),
                    y = 0
                )
            }
        }
    }
}

// ── Half-hour ticks + start + end times ──
private fun buildHalfHourTicks(range: TimeRange): ArrayList<Long> {
    // Returns the exact start, each half-hour mark strictly between start and end, and the exact
    // end, in ascending order.
    val ticks = ArrayList<Long>()

    // 1. Always add the exact start time (no snapping)
    val startMs = range.startTime
    ticks += startMs

    // 2. Find the next :00 or :30 after the start time
    val startDate = Date(startMs)
    // Date.minutes and seconds are read in the default time zone, so the marks fall on local :00
    // and :30.
    val minute = startDate.minutes
    val nextHalfHourMinute = if (minute < 30) 30 else 60
    // For a start of 22:47:15.500, minute is 47, so the next mark is 13 minutes away; subtracting
    // 15 s and 500 ms gives exactly 23:00:00.000. A start already on :30 jumps to the following
    // :00, so the start tick and first mark are never equal.
    val minutesToNextMark = nextHalfHourMinute - minute

    // Calculate exact offset to the next :00/:30 mark
    val firstMarkTime = startMs +
            (minutesToNextMark * 60 * 1000L) -
            (startDate.seconds * 1000L) -
            (startMs % 1000)  // remove any sub-second part

    // 3. Add every 30 minutes from the first :00/:30 mark onward
    var current = firstMarkTime
    // Marks at or after the end are not added here, so an end that falls exactly on a mark appears
    // only once, from step 4.
    while (current < range.endTime) {
        ticks += current
        current += 30 * 60 * 1000L  // 30 minutes
    }

    // 4. Always add the exact end time (no snapping)
    ticks += range.endTime

    // The start and end ticks are always present, so even a very short range yields at least two
    // ticks.
    return ticks
}
