/*
 * Draws the time axis strip: a gradient background, then labels from labelCalc placed by mapping
 * each value through the draw matrix. The label loop changes labelCalc.labels in place, so the
 * labels must be filled before draw is called. It removes labels that collide with placed ones or
 * start left of the origin, unless they are highlighted, and stores pixelX and formattedLabel on
 * the rest. When 20 or more labels mostly crowd together, a thinned copy is drawn instead. Text
 * and ticks are drawn relative to the scale's left/top corner, inside a clip that is undone at the
 * end.
 */
package com.norvotor.chartfragment.scales

import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.util.TypedValue
import com.norvotor.chartfragment.TimeUtils
import com.norvotor.chartfragment.configs.ChartConfig
import com.norvotor.chartfragment.types.Bounds
import com.norvotor.chartfragment.types.DrawContext
import kotlin.math.abs

class TimeScale : Bounds() {

  /**
   * Built on the first draw from the bounds and theme colours at that time, then reused on later
   * draws.
   */
  var gradient: LinearGradient? = null

  var labelTypeface: Typeface? = null

  var boldTypeface: Typeface? = null

  var dates: IDateIterator = NullDateIterator.EMPTY

  internal val labelCalc = TimeScaleLabelCalc()

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val textBounds = Rect()
  /**
   * Stays below 0 until measured; once measured, it is reused as the baseline offset for every
   * label.
   */
  var textHeight = -1

  fun draw(drawContext: DrawContext, config: ChartConfig) {

    // With no theme, nothing is drawn, not even the background.
    val theme = config.theme ?: return

    val canvas = drawContext.canvas

    val left = left - config.dp(10)
    val right = right

    if (gradient == null) {
      val top = top
      gradient = LinearGradient(
          left,
          top,
          left,
          bottom,
          theme.colorWhite,
          theme.colorSilver,
          Shader.TileMode.CLAMP
      )
    }

    paint.reset()
    paint.shader = gradient

    // The background reaches from 10dp left of the scale to the full chart width.
    val rect = RectF(
      left,
      top,
      config.width.toFloat(),
      bottom
    )
    canvas.drawRect(rect, paint)

    // Saved so that the clip and translation below are undone by restoreToCount at the end.
    val save = canvas.save()
    // Drawing may reach 1.3 text sizes above top and 10dp plus the right padding past right.
    canvas.clipRect(
        left,
        top - config.textSize() * 1.3f,
        right + config.dp(10) + config.rightPadding,
        bottom
    )
    // After this call, every text and line coordinate is relative to the scale's unshifted
    // left/top corner.
    canvas.translate(this.left, top)

    paint.reset()
    val labelColor = theme.backgroundColor
    paint.typeface = labelTypeface
    paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, config.displayMetrics)
    paint.color = labelColor
    paint.textAlign = Paint.Align.CENTER
    paint.strokeWidth = config.dp(1)

    val labelSpacing = config.dp(15)
    // Shared across draws and cleared here, so collisions are tested only against labels placed in
    // this pass.
    val labelDistance = labelCalc.labelDistance.value
    labelDistance.minDistance = labelSpacing
    labelDistance.starts.clear()
    labelDistance.ends.clear()

    // Scratch point buffer: index 0 receives the label value to map to pixels, and index 1 is set
    // to NaN because only x is used.
    val values = DrawContext.zeroOffset

    val labels = labelCalc.labels
    val iterator = labels.iterator()
    while (iterator.hasNext()) {
      val label = iterator.next()
      val date = label.date
      val calendar = labelCalc.calendar
      calendar.time = date
      val text: String
      val labelWidth: Int

      // The rank picks the TimeUtils formatter and period; a rank that is not listed gets the
      // literal 00:00.
      text = when (label.rank) {
        1, 3, 5, 10, 15, 30 ->
          TimeUtils.formatDateLabelDefault(
              calendar,
              1, null, 12
          )
        TimeUtils.DateRank.SECONDS_31, 60,
        TimeUtils.DateRank.SECONDS_61, TimeUtils.DateRank.SECONDS_300,
        TimeUtils.DateRank.SECONDS_600, TimeUtils.DateRank.SECONDS_900,
        TimeUtils.DateRank.SECONDS_1800 ->
          TimeUtils.formatDateLabel(
              calendar,
              60, null, false
          )
        TimeUtils.DateRank.SECONDS_1801, TimeUtils.DateRank.SECONDS_3600, TimeUtils
              .DateRank.SECONDS_43201, TimeUtils.DateRank.SECONDS_14400, TimeUtils.DateRank
              .SECONDS_43200 ->
          TimeUtils.formatDateLabel(
              calendar,
              TimeUtils.PERIOD_1H, null, false
          )
        TimeUtils.DateRank.SECONDS_43202, TimeUtils.DateRank.SECONDS_86400,
        TimeUtils.DateRank.SECONDS_86401, TimeUtils.DateRank.SECONDS_604800,
        TimeUtils.DateRank.SECONDS_604801 ->
          TimeUtils.formatDateLabelDefault(
              calendar,
              TimeUtils.PERIOD_1D, "", 8
          )
        TimeUtils.DateRank.SECONDS_86402 ->
          TimeUtils.formatDateLabelDefault(
              calendar,
              TimeUtils.PERIOD_1MO, null, 12
          )
        TimeUtils.DateRank.SECONDS_86404 ->
          TimeUtils.formatDateLabelDefault(
              calendar,
              TimeUtils.PERIOD_1Y, null, 12
          )
        TimeUtils.DateRank.SECONDS_2592000, TimeUtils.DateRank.SECONDS_2592001,
        TimeUtils.DateRank.SECONDS_2678400 ->
          TimeUtils.formatDateLabelDefault(
              calendar,
              TimeUtils.PERIOD_1MO, null, 12
          )
        TimeUtils.DateRank.SECONDS_31104000, TimeUtils.DateRank.SECONDS_2592002 ->
          TimeUtils.formatDateLabelDefault(
              calendar,
              TimeUtils.PERIOD_1Y, null, 12
          )
        else -> {
          "00:00"
        }
      }
      if (text.isNotEmpty()) {
        val matrix = drawContext.matrix
        values[0] = label.value
        values[1] = Float.NaN
        matrix.mapPoints(values)
        // The measured width sets the label's span from startX, because the text is later drawn
        // left-aligned at x.
        val bounds = TimeScaleLabelCalc.TextSize.bounds
        labelWidth = if (text.isEmpty()) {
          0
        } else {
          paint.getTextBounds(text, 0, text.length, bounds)
          bounds.width()
        }
        val startX = values[0]
        val endX = startX + labelWidth
        label.pixelX = startX

        // A label starting left of the origin is not placed and falls through to the
        // keep-or-remove step below.
        if (startX < 0f || startX > endX) {
          // left of the scale or invalid width
        } else {
          val starts = labelDistance.starts
          val ends = labelDistance.ends
          val minDistance = labelDistance.minDistance
          var hit = false
          // Spans collide when they come within minDistance of each other. With 15 padding, a
          // placed span of 100..140 rejects 150..190 (150 <= 155) but accepts 160..200.
          for ((index, labelStart) in starts.withIndex()) {
            val labelEnd = ends[index]
            if (labelStart - minDistance <= endX && startX <= labelEnd + minDistance) {
              hit = true
              break
            }
          }
          if (!hit) {
            starts.add(startX)
            ends.add(endX)
            // Setting formattedLabel makes label return this text instead of month/day; continue
            // skips the removal step.
            label.formattedLabel = text
            continue
          }
        }
      }
      // An unplaced highlighted label stays with a single space, so it draws no text but still
      // gets a half-length tick. Other unplaced labels are removed through the iterator.
      if (label.highlighted) {
        label.formattedLabel = " "
      } else {
        iterator.remove()
      }
    }

    val threshold = config.dp(12f)

    // Thin out the labels when there are many of them and most overlap
    val shownLabels = if (labels.size < 20) {
      labels
    } else {
      // check overlap using pixelX only
      var overlapCount = 0
      var last = Float.NEGATIVE_INFINITY
      for (l in labels) {
        val x = l.pixelX
        if (x.isNaN() || x.isInfinite()) continue
        if (kotlin.math.abs(x - last) < threshold) overlapCount++
        last = x
      }
      val ratio = overlapCount.toFloat() / labels.size
      if (ratio <= 0.8f) {
        labels
      } else {
        val th = config.dp(12f)
        if (labels.isEmpty()) labels else {
          // Highlighted labels claim positions first, then the rest by value. A label is kept only
          // if it is 12dp from every kept one, and labels without a finite pixelX are dropped.
          val comparator = compareByDescending<ITimeLabelCalc.LabelInfo> { it.highlighted }
              .thenBy { it.value }
          // sortedWith makes a copy, so labelCalc.labels itself keeps the unthinned set.
          val src = labels.sortedWith(comparator)
          val out = arrayListOf<ITimeLabelCalc.LabelInfo>()
          val kept = arrayListOf<Float>()
          for (label in src) {
            val x = label.pixelX
            if (x.isNaN() || x.isInfinite()) continue
            var crowded = false
            if (kept.isNotEmpty()) {
              for (keptX in kept) {
                if (abs(x - keptX) < th) {
                  crowded = true
                  break
                }
              }
            }
            if (crowded) continue
            out.add(label)
            kept.add(x)
          }
          out.sortedBy { it.value }
        }
      }
    }

    // Ticks run 5dp down from the top; the text baseline sits 10dp plus textHeight below the top.
    val tickTop = config.dp(5)
    val delta = config.dp(5)
    val y = config.dp(5) + delta

    for (label in shownLabels) {
      var x = label.pixelX
      // A label still without an x is mapped now, and its x is cached.
      if (x.isNaN()) {
        val matrix = drawContext.matrix
        values[0] = label.value
        values[1] = Float.NaN
        matrix.mapPoints(values)
        x = values[0]
        label.pixelX = x
      }
      paint.typeface = if (label.highlighted) boldTypeface else labelTypeface
      paint.color = if (label.highlighted) theme.textColor else theme.backgroundColor
      val text = label.label ?: ""
      if (text.isNotBlank()) {
        paint.getTextBounds(text, 0, text.length, textBounds)
        val align = Paint.Align.CENTER
        // Text is drawn left-aligned at x, matching the spans used for the collision test, and the
        // previous alignment is restored afterwards.
        val textAlignSave = paint.textAlign
        paint.textAlign = Paint.Align.LEFT
        if (textHeight < 0) {
          // Measured once from a sample string, using whatever typeface the first drawn label set.
          paint.getTextBounds("123ABC", 0, 6, textBounds)
          textHeight = textBounds.height()
        }
        canvas.drawText(text, x, y + textHeight, paint)
        paint.textAlign = textAlignSave
      }
      val lineTop = 0f
      // Blank labels get a half-length tick.
      val lineBottom = if (label.label.isNullOrBlank()) {
        tickTop / 2
      } else {
        tickTop
      }
      // Highlighted ticks use the axis colour; other ticks match the label colour.
      paint.color = if (label.highlighted) theme.axisColor else theme.backgroundColor
      canvas.drawLine(x, lineTop, x, lineBottom, paint)
    }

    canvas.restoreToCount(save)
  }
}
