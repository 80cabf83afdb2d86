/*
 * Renders a multi-pane chart on a View and does all of its preparation inside onDraw. Each pass
 * reads the fragment's ChartConfig and clamps the visible window: offset, barCount and pixels per
 * bar. It then lets the sub chart list lay out and runs every render's prepare step per sub chart
 * to fill value ranges. From those ranges it builds the value-axis labels and measures their
 * width, which feeds back into rightPadding and a second layout. It then builds, ranks and trims
 * time labels from the time scale's dates, hands them to drawCharts, and draws the time scale and
 * two axis lines.
 */
package com.norvotor.chartfragment

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue
import android.view.View
import com.norvotor.chartfragment.configs.ChartConfig
import com.norvotor.chartfragment.configs.ChartTheme
import com.norvotor.chartfragment.render.PerfChartRender
import com.norvotor.chartfragment.scales.IScaleLabelCalc
import com.norvotor.chartfragment.scales.ITimeLabelCalc
import com.norvotor.chartfragment.scales.ValueScaleLabelCalc
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.MinMax
import sorting.LabelComparator
import java.util.Calendar
import java.util.Date

/**
 * Keeps no chart state of its own besides the cached theme; each draw reads from, and writes back
 * to, the fragment's config, sub chart list and scales.
 */
class ChartView(context: Context) : View(context) {

    /**
     * Overwritten from config.theme on every draw; its colorWhite fills the background.
     */
    var theme: ChartTheme? = null
    /**
     * Must be set before drawing; while it is null, onDraw returns without painting anything.
     */
    var fragment: ChartFragment? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A configuration change only flags a relayout; the next onDraw performs it.
        fragment?.subChartList?.needsLayout = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val fragment = fragment ?: return
        // Reading chartConfig can throw while the provider is not ready; the draw is then skipped
        // after logging.
        val config = try {
            fragment.configProvider.chartConfig
        } catch (e: Exception) {
            Log.e("ChartView", "configProvider is not set: ${e.message}")
            return
        }
        theme = config.theme
        // The size signature is height * 31 + width, e.g. 1920 * 31 + 1080 = 60600; a different
        // signature after copying the view size into the config forces the sub charts to lay out
        // again.
        val oldSizeSignature = config.height * 31 + config.width
        config.width = width
        config.height = height
        val newSizeSignature = config.height * 31 + config.width
        if (oldSizeSignature != newSizeSignature) {
            fragment.subChartList.needsLayout = true
        }

        theme?.let {
            canvas.drawColor(it.colorWhite)
        }
        Log.d("ChartFragmentCore", "prepareAndRedraw ++++++++++++++++++++++++++++++++++++")

        // prepare
        val configProvider = fragment.configProvider
        // Display metrics are refreshed every pass so dp and sp conversions below follow the
        // current resources.
        configProvider.chartConfig.displayMetrics = fragment.resources.displayMetrics
        var subCharts = fragment.subChartList.subCharts
        // trailingCount is kept only when the first render of the first sub chart is a
        // PerfChartRender; otherwise, including when there are no sub charts or no renders, it is
        // zeroed before the window is clamped.
        var render = if (subCharts.isEmpty()
            || subCharts[0].renders.isEmpty()) null else subCharts[0].renders[0]
        if (render !is PerfChartRender) {
            fragment.configProvider.chartConfig.trailingCount = 0
        }

        val clampConfig = fragment.configProvider.chartConfig
        var barCount = clampConfig.barCount
        var offset = clampConfig.offset
        // With fewer points than bars, the offset becomes totalCount - barCount; e.g. 40 points
        // and 60 bars give -20, which is later limited to -3.
        if (clampConfig.totalCount < barCount) {
            val maxOffset = -barCount + clampConfig.totalCount
            offset = 0.coerceAtMost(maxOffset)
        }
        if (clampConfig.totalCount > 0) {
            // Shifting left and then arithmetically right leaves any count below 2^30 unchanged.
            val tmpTotalCount = clampConfig.totalCount shl 1 shr 1
            clampConfig.totalCount = tmpTotalCount
        }
        // At least 60 bars are always shown.
        if (barCount < 60) {
            barCount = 60
        }
        // Too many bars are cut to max(60, available + 3), where available is totalCount +
        // extraCount - trailingCount; e.g. 100 + 20 - 0 points with 200 bars gives 123.
        if (barCount > (clampConfig.totalCount + clampConfig.extraCount - clampConfig.trailingCount) + 3
            && clampConfig.totalCount > 0) {
            barCount = 60.coerceAtLeast(
                clampConfig.totalCount + clampConfig.extraCount - clampConfig.trailingCount + 3
            )
        }
        // The offset is first kept between -3 and max(0, available - barCount + 3).
        if (offset < (-3)) {
            offset = -3
        }
        val maxOffset = (0).coerceAtLeast(clampConfig.totalCount + clampConfig.extraCount - clampConfig.trailingCount - barCount + 3)
        if (offset > maxOffset) {
            offset = maxOffset
        }
        // A window reaching past the available points is pulled back so that offset + barCount
        // equals available; in the 123-bar example, available 120 forces the offset to -3.
        offset = if (offset + barCount > clampConfig.totalCount + clampConfig.extraCount - clampConfig.trailingCount) {
            clampConfig.totalCount + clampConfig.extraCount - clampConfig.trailingCount - barCount
        } else {
            offset
        }
        // Pixels per bar are the width minus two dp(10) margins and rightPadding, split over
        // barCount; if dp(10) is 30, a 1080-wide view with rightPadding 120 and 60 bars gets 15.
        // rightPadding here is still the value from the previous pass and is recomputed further
        // down.
        val scaleFactor = (clampConfig.width.toFloat() - clampConfig.dp(10) - clampConfig.dp(10) - clampConfig.rightPadding.toFloat()) / barCount
        clampConfig.barCount = barCount
        clampConfig.offset = offset
        clampConfig.scaleFactor = scaleFactor
        val subChartList = fragment.subChartList
        // Layout runs after the clamped window is stored, so it sees the final barCount, offset
        // and scaleFactor.
        subChartList.updateLayout()
        // The window is read back from the config after layout, and these values drive every sub
        // chart's prepare context.
        val layoutConfig = subChartList.chartFragment.configProvider.chartConfig
        val windowOffset = layoutConfig.offset
        val windowBarCount = layoutConfig.barCount
        val laidOutSubCharts: List<SubChart> = subChartList.subCharts
        // extraCount becomes the largest getLookback() over all renders of all sub charts. The
        // clamping above used the value from before this assignment.
        val count = laidOutSubCharts.fold(0) { acc, subChart ->
            maxOf(acc, subChart.renders.fold(0) { acc2, render -> maxOf(acc2, render.getLookback()) })
        }
        layoutConfig.extraCount = count
        val rangeInfo: MinMax = subChartList.minMax
        // Collects the x extent of every sub chart in this pass, starting empty on each draw.
        rangeInfo.reset()
        var rightPadding = 0f

        // Sub charts are walked from last to first, and index is set from the position so the
        // own-range check below can tell the top pane (index 0) from the lower ones.
        for (subChartIndex in laidOutSubCharts.indices.reversed()) {
            val subChart = laidOutSubCharts[subChartIndex]
            subChart.index = subChartIndex
            val prepContext = subChart.prepContext
            // The window ends prepContext.offset points before the end of the data and spans
            // windowBarCount points.
            prepContext.offset = layoutConfig.totalCount + layoutConfig.extraCount - (windowOffset + windowBarCount)
            // Example: totalCount 100, extraCount 20, offset -3 and 123 bars give a prep offset of
            // 0, so the window ends at the last point.
            prepContext.barCount = windowBarCount
            prepContext.totalCount = layoutConfig.totalCount
            prepContext.extraCount = layoutConfig.extraCount
            prepContext.firstIndex = layoutConfig.firstIndex
            // The prepare context is reset before the renders refill it; source, zoom and maxScale
            // start at null, 1 and 0 on each pass.
            prepContext.minMax.reset()
            prepContext.source = null
            prepContext.zoom = 1.0f
            prepContext.maxScale = 0f
            // every render except the first one of a lower sub chart gets its own range
            var isFirst = true
            for (subRender in subChart.renders) {
                val subRangeInfo = if (subChart.index > 0 && !isFirst) MinMax() else null
                subRender.minMax = subRangeInfo
                subRangeInfo?.reset()
                val action = SubChartPrepareAction(subRender, subChart)
                // A render with its own range has that range swapped into prepContext.minMax only
                // for its prepare call. The finally block restores the shared range even when
                // prepare throws, so later renders and the padding step use the shared one.
                if (subRangeInfo == null) {
                    action()
                } else {
                    val oldMinMax = prepContext.minMax
                    prepContext.minMax = subRangeInfo
                    try {
                        action()
                    } finally {
                        prepContext.minMax = oldMinMax
                    }
                }
                isFirst = false
            }

            // A positive maxScale widens the shared y range at both ends by that percentage of its
            // height; e.g. minY 10, maxY 110 and maxScale 5 give m = 5, so the range becomes 5 to
            // 115. A flat range is left as it is.
            val maxScale = prepContext.maxScale
            if (maxScale > 0f) {
                val topPadRange = prepContext.minMax
                val maxY = topPadRange.maxY
                val rangeHeight = maxY - topPadRange.minY
                if (rangeHeight > 0) {
                    val m = maxScale * 0.01 * rangeHeight
                    topPadRange.includePoint(Double.NaN, maxY + m)
                    val bottomPadRange = prepContext.minMax
                    bottomPadRange.includePoint(Double.NaN, bottomPadRange.minY - m)
                }
            }
            // Only the x extent leaves this loop; after all sub charts are prepared, it is merged
            // back into each one so all panes share one x range.
            rangeInfo.includeX(prepContext.minMax.minX)
            rangeInfo.includeX(prepContext.minMax.maxX)

            // measure
            val subConfigProvider = subChart.chartFragment.configProvider
            val subValueScale = subChart.valueScale

            val subConfig: ChartConfig = subConfigProvider.chartConfig
            val subRangeInfo = prepContext.minMax
            val paint = subValueScale.paint
            paint.typeface = subValueScale.labelTypeface
            // Label text is measured at 13sp against the sample "1.2345".
            paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, subConfig.displayMetrics)
            val rect = subValueScale.textBounds
            paint.getTextBounds("1.2345", 0, 6, rect)
            // Each label is given twice the text height, and the count is clamped to 2..7; e.g. a
            // 600px axis with 30px text gives 10, which is clamped to 7.
            val labelCount = ((subValueScale.bottom - subValueScale.top) / (rect.height() * 2f)).toInt()
                .coerceAtLeast(2)
                .coerceAtMost(7)
            val labelCalc = subValueScale.labelCalc.value

            run {
                val min = subRangeInfo.minY
                val max = subRangeInfo.maxY
                val decimals = subRangeInfo.decimals

                labelCalc.labelCache.clear()
                // precision is the smallest allowed step; e.g. 2 decimals give 0.01.
                val precision = Math.pow(10.0, (-decimals).toDouble())
                val presetUnit = Double.NaN
                val unitInfo = labelCalc.unitInfo
                var step: Double
                if (presetUnit.isNaN()) {
                    // pick a nice unit for the value axis
                    val calculater = labelCalc.unitCalc.value
                    calculater.min = min
                    calculater.max = max
                    val range = max - min
                    // A flat range gets unit 0, which leads to the single-label case below.
                    // unitInfo.minimum holds the upper end and unitInfo.maximum the lower end,
                    // because the label loop walks downward from minimum to maximum.
                    if (Math.abs(range) < 1e-10) {
                        unitInfo.minimum = calculater.max
                        unitInfo.maximum = calculater.min
                        unitInfo.unit = 0.0
                    } else {
                        // scale is the power of ten at or below the range; e.g. min 12 and max 87
                        // give range 75, scale 10, niceMax 90, niceMin 10 and intervals round(80 /
                        // 10) - 1 = 7.
                        calculater.scale = Math.pow(10.0, Math.floor(Math.log(range) / calculater.LN10))
                        calculater.niceMax = Math.ceil(calculater.max / calculater.scale) * calculater.scale
                        calculater.niceMin = Math.floor(calculater.min / calculater.scale) * calculater.scale
                        calculater.step = calculater.scale
                        calculater.intervals =
                            (Math.round((calculater.niceMax - calculater.niceMin) / calculater.scale) - 1L).toDouble()
                        val intervals = calculater.intervals
                        // labelCount is already limited to 2..7. The step is the whole nice span
                        // for 2 labels, half of it for 3 or 4, and span / labelCount for 5 to 7,
                        // each rounded up by ceilToNice.
                        if (labelCount >= 1 && labelCount < 11) {
                            if (labelCount >= 1
                                && labelCount < 3) {
                                calculater.step = calculater.niceMax - calculater.niceMin
                                calculater.step = calculater.ceilToNice(calculater.step)
                            } else if (labelCount >= 3
                                && labelCount < 5) {
                                calculater.step = (calculater.niceMax - calculater.niceMin) / 2
                                calculater.step = calculater.ceilToNice(calculater.step)
                            } else {
                                calculater.step = (calculater.niceMax - calculater.niceMin) / labelCount
                                calculater.step = calculater.ceilToNice(calculater.step)
                            }
                        } else {
                            if (intervals > 50.0) {
                                calculater.calculate(5.0)
                            }
                            val scale = calculater.scale
                            if (calculater.intervals < 5.0) {
                                calculater.calculate(0.5)
                            }
                            if (calculater.intervals < 5.0) {
                                calculater.scale = scale
                                calculater.calculate(0.2)
                            }
                            if (calculater.intervals < 5.0) {
                                calculater.scale = scale
                                calculater.calculate(0.1)
                            }
                        }
                        // The step never drops below the precision implied by decimals.
                        if (calculater.step < precision) {
                            calculater.step = precision
                        }
                        // A step that is a whole multiple of 3 becomes two thirds of itself: 3
                        // gives 2 and 30 gives 20, while 0.3 stays because its third, 0.1, is not
                        // whole.
                        val threeStep = calculater.step / 3.0
                        if (Math.abs(threeStep - Math.round(threeStep)) < 1e-10) {
                            calculater.step = threeStep * 2.0
                        }
                        // The bounds are snapped to the final step; e.g. step 20 with min 12 and
                        // max 87 gives niceMax 100 and niceMin 0.
                        calculater.niceMax = Math.ceil(calculater.max / calculater.step) * calculater.step
                        calculater.niceMin = Math.floor(calculater.min / calculater.step) * calculater.step
                        unitInfo.minimum = calculater.niceMax
                        unitInfo.maximum = calculater.niceMin
                        unitInfo.unit = calculater.step
                    }
                    step = unitInfo.unit
                } else {
                    unitInfo.minimum = min
                    unitInfo.maximum = max
                    unitInfo.unit = Double.NaN
                    step = Double.NaN
                }
                if (ValueScaleLabelCalc.isNearZero(step)) {
                    // A zero step (a flat range) emits a single label at min. Odd decimals are
                    // raised to the next even count: 3 gives 4.
                    val tmp = if (1 == decimals % 2) decimals + 1 else decimals
                    labelCalc.labelCache.add(IScaleLabelCalc.LabelInfo(min.toFloat(), labelCalc.format(tmp, min)))
                } else {
                    val stepDecimals = ValueScaleLabelCalc.decimalPlaces(step)
                    val minimumDecimals = ValueScaleLabelCalc.decimalPlaces(unitInfo.minimum)
                    val maximumDecimals = ValueScaleLabelCalc.decimalPlaces(unitInfo.maximum)
                    // All labels share the largest decimal count among the step and both bounds.
                    val decs = maxOf(stepDecimals, minimumDecimals, maximumDecimals)
                    val eps = 1e-5
                    var current = unitInfo.minimum
                    var mark: String? = null
                    // Walks down from the upper bound by step with a 1e-5 tolerance and skips
                    // values outside min..max. With bounds 100 and 0, step 20, min 12 and max 87,
                    // the labels are 80, 60, 40 and 20.
                    while (current >= unitInfo.maximum - eps) {
                        if (current + eps < min || max < current - eps) {
                            current -= step
                            continue
                        }
                        var v = current
                        var d = 0
                        // Because the walk goes downward, the first label at or above 1,000,000
                        // sets mark. Every lower label is then also shown in millions with its own
                        // decimal count; the suffix depends on Dict.isEnglish and is left off a
                        // zero value.
                        if (v >= 1000_000 || mark != null) {
                            v /= 1000_000.0
                            mark = if (Dict.isEnglish) "M" else "百万"
                            d = ValueScaleLabelCalc.decimalPlaces(v)
                        } else {
                            d = decs
                            // Odd decimals add one place; e.g. decs 1 with decimals 3 gives 2.
                            if (1 == decimals % 2) {
                                d += 1
                            }
                        }
                        var text = labelCalc.format(d, v)
                        if (mark != null && !ValueScaleLabelCalc.isNearZero(current)) {
                            text += mark
                        }
                        labelCalc.labelCache.add(IScaleLabelCalc.LabelInfo(current.toFloat(), text))
                        current -= step
                    }
                }
                // The longest label text, including the last-value label, sets the axis width.
                var maxText = ""
                for (info in labelCalc.labelCache) {
                    val text = info.label
                    if (text != null && maxText.length < text.length) {
                        maxText = text
                    }
                }
                val lastValueLabel = subValueScale.lastValueLabel
                val lastValue = prepContext.lastValue
                // The last-value label is updated only for a finite value; otherwise it keeps its
                // earlier text.
                if (!lastValue.isInfinite() && !lastValue.isNaN()) {
                    val lastLabelText = formatFixed(prepContext.minMax.decimals, lastValue)
                    lastValueLabel.text = lastLabelText
                    if (maxText.length < lastLabelText.length) {
                        maxText = lastLabelText
                    }
                }

                val maxTextPaint = subValueScale.paint
                maxTextPaint.typeface = subValueScale.labelTypeface
                maxTextPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, subConfig.displayMetrics)
                maxTextPaint.typeface = subValueScale.labelTypeface
                maxTextPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, subConfig.displayMetrics)
                maxTextPaint.getTextBounds(maxText, 0, maxText.length, rect)
                val spacing = rect.width().toFloat()
                // The axis width is the widest text plus a dp(10) margin on each side.
                subValueScale.labelSpacing = spacing + subConfig.dp(10) * 2

                // prepare typeface
                if (subValueScale.labelTypeface == null) {
                    // Typefaces are created once here and reused on later draws.
                    subValueScale.labelTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
                }
            }
            // prepare typeface
            if (subChart.typeface == null) {
                subChart.typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
            }

            // rightPadding ends up as the widest label spacing over all sub charts.
            rightPadding = maxOf(subValueScale.labelSpacing, rightPadding)
        }
        val sharedXRange = rangeInfo

        // get max space that value labels take up (left or right)
        val maxRightPadding = rightPadding.toInt()
        // Unless a side is fixed, a changed padding flags a relayout, and layout runs again so the
        // plot area fits the labels measured in this pass.
        if (!layoutConfig.fixedLeft && !layoutConfig.fixedRight) {
            if (layoutConfig.rightPadding != maxRightPadding.toFloat()) {
                layoutConfig.rightPadding = maxRightPadding.toFloat()
                subChartList.needsLayout = true
            }
            subChartList.updateLayout()
        }
        for ((position, subChart) in laidOutSubCharts.withIndex()) {
            // isFirst marks the top pane, at position 0.
            subChart.isFirst = position == 0
            val minMax = subChart.prepContext.minMax
            minMax.includeX(sharedXRange.minX)
            minMax.includeX(sharedXRange.maxX)
        }

        val chartFragment = fragment
        chartFragment.configProvider

        // build the time labels
        val timeScale = chartFragment.timeScale
        // Time labels come from the dates in [start, end) of the time scale.
        val dateIterator = timeScale.dates
        val timeLabelCalc = timeScale.labelCalc
        val labels = timeLabelCalc.labels
        labels.clear()
        // start doubles as the label position and grows only for non-null dates, so a missing date
        // leaves no gap; e.g. with start 10 and no date at 11, the dates at 10 and 12 land at
        // positions 10 and 11.
        var start = dateIterator.start
        var period = TimeUtils.PERIOD_MAX
        Log.d("TimeScaleLabelCalc", "buildTimeLabelList start = ${dateIterator.start} end = ${dateIterator.end}")
        var index = dateIterator.start
        val end = dateIterator.end
        val calendar = timeLabelCalc.calendar
        while (index < end) {
            val date = dateIterator.getDate(index)
            if (date != null) {
                calendar.time = date
                val seconds = calendar.time.time / 1000
                // Each date maps to a code: 1 if its epoch seconds are not on a minute, and 60 if
                // not on an hour. Next come PERIOD_HOUR if the local hour is not 0, PERIOD_YEAR on
                // 1 January, PERIOD_MONTH on any other first of the month, PERIOD_WEEK on a
                // Monday, and PERIOD_DAY otherwise. The smallest code over all dates is kept, or
                // PERIOD_MAX when there are no dates.
                period = minOf(
                    period,
                    if (seconds % 60 != 0L) 1
                    else if (seconds % 3600 != 0L) 60
                    else if (calendar.get(Calendar.HOUR_OF_DAY) != 0) TimeUtils.PERIOD_HOUR
                    else if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                        if (calendar.get(Calendar.MONTH) == 0) TimeUtils.PERIOD_YEAR else TimeUtils.PERIOD_MONTH
                    } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) TimeUtils.PERIOD_WEEK
                    else TimeUtils.PERIOD_DAY
                )
                val info = ITimeLabelCalc.LabelInfo(start.toFloat(), null)
                info.date = date
                info.rank = 0
                labels.add(info)
                start++
            }
            index++
        }
        Log.d("TimeScaleLabelCalc", "buildTimeLabelList size = ${labels.size}")

        // rank each label against the one before it
        val lastInfo = if (labels.isEmpty()) null else labels[labels.size - 1]
        var previousDate: Date? = null
        for (info in labels) {
            val isLast = info == lastInfo
            calendar.time = info.date
            val prevCalendar = timeLabelCalc.tempCalendar
            // tempCalendar holds the previous label's date; previous stays null for the first
            // label, so the change-based ranks never apply to it.
            if (previousDate != null) {
                prevCalendar.time = previousDate
            }
            val previous: Calendar? = if (previousDate == null) null else prevCalendar
            var rank: Int
            // For second-level data, a change of minute ranks MINUTE; otherwise the largest
            // divisor of the second among 30, 15, 10, 5 and 3 is the rank. So 45 gives 15, 40
            // gives 10, 27 gives 3 and 31 gives 1.
            if (period == 1) {
                if (previous != null && calendar.get(Calendar.MINUTE) != previous.get(Calendar.MINUTE)) {
                    rank = TimeUtils.DateRank.MINUTE
                } else {
                    val second = calendar.get(Calendar.SECOND)
                    rank = if (second % 30 == 0) {
                        30
                    } else if (second % 15 == 0) {
                        15
                    } else if (second % 10 == 0) {
                        10
                    } else if (second % 5 == 0) {
                        5
                    } else if (second % 3 == 0) {
                        3
                    } else {
                        1
                    }
                }
            } else {
                rank = TimeUtils.DateRank.DEFAULT
                // Minute-level data ranks a day change above an hour change, then by the minute's
                // divisibility. Minute 0 becomes HOUR_TICK except on the last label, which keeps
                // DEFAULT, and a last label on an uneven minute gets MINUTE_LAST.
                if (period == 60) {
                    if (previous != null && calendar.get(Calendar.DAY_OF_MONTH) != previous.get(Calendar.DAY_OF_MONTH)) {
                        rank = TimeUtils.DateRank.DAY
                    } else if (previous != null && calendar.get(Calendar.HOUR_OF_DAY) != previous.get(Calendar.HOUR_OF_DAY)) {
                        rank = TimeUtils.DateRank.HOUR
                    } else {
                        val minute = calendar.get(Calendar.MINUTE)
                        if (minute % 60 == 0) {
                            if (!isLast) {
                                rank = TimeUtils.DateRank.HOUR_TICK
                            }
                        } else if (minute % 30 == 0) {
                            rank = TimeUtils.DateRank.MINUTE_30
                        } else if (minute % 15 == 0) {
                            rank = TimeUtils.DateRank.MINUTE_15
                        } else if (minute % 10 == 0) {
                            rank = TimeUtils.DateRank.MINUTE_10
                        } else if (minute % 5 == 0) {
                            rank = TimeUtils.DateRank.MINUTE_5
                        } else if (isLast) {
                            rank = TimeUtils.DateRank.MINUTE_LAST
                        } else {
                            rank = 60
                        }
                    }
                } else if (period == TimeUtils.PERIOD_HOUR) {
                    // For hourly data, a month change ranks MONTH and a day change DAY; hours
                    // within the same day get HOUR_TICK, except on the last label.
                    if (previous != null && calendar.get(Calendar.MONTH) != previous.get(Calendar.MONTH)) {
                        rank = TimeUtils.DateRank.MONTH
                    } else if (previous == null || calendar.get(Calendar.DAY_OF_MONTH) == previous.get(Calendar.DAY_OF_MONTH)) {
                        if (!isLast) {
                            rank = TimeUtils.DateRank.HOUR_TICK
                        }
                    } else {
                        rank = TimeUtils.DateRank.DAY
                    }
                } else if (period != TimeUtils.PERIOD_MULTI_HOUR) {
                    // Day and week data rank year and month changes first, then give the last
                    // label and the others separate ranks.
                    if (period == TimeUtils.PERIOD_DAY || period == TimeUtils.PERIOD_WEEK) {
                        if (previous != null && calendar.get(Calendar.YEAR) != previous.get(Calendar.YEAR)) {
                            rank = TimeUtils.DateRank.YEAR
                        } else if (previous != null && calendar.get(Calendar.MONTH) != previous.get(Calendar.MONTH)) {
                            rank = TimeUtils.DateRank.MONTH
                        } else if (isLast) {
                            rank = TimeUtils.DateRank.DAY_LAST
                        } else {
                            rank = TimeUtils.DateRank.DAY_TICK
                        }
                    } else if (period == TimeUtils.PERIOD_MONTH) {
                        // For month data, every January is YEAR_START; other months get
                        // YEAR_CHANGE when the year differs from the previous label, which
                        // includes the first label.
                        if (calendar.get(Calendar.MONTH) + 1 == 1) {
                            rank = TimeUtils.DateRank.YEAR_START
                        } else if (previous == null || calendar.get(Calendar.YEAR) != previous.get(Calendar.YEAR)) {
                            rank = TimeUtils.DateRank.YEAR_CHANGE
                        } else if (isLast) {
                            rank = TimeUtils.DateRank.MONTH_LAST
                        } else {
                            rank = TimeUtils.DateRank.MONTH_TICK
                        }
                    } else if (period == TimeUtils.PERIOD_YEAR) {
                        rank = TimeUtils.DateRank.YEAR_TICK
                    } else {
                        rank = 0
                    }
                } else if (previous != null && calendar.get(Calendar.MONTH) != previous.get(Calendar.MONTH)) {
                    rank = TimeUtils.DateRank.MONTH
                } else if (previous == null || calendar.get(Calendar.DAY_OF_MONTH) == previous.get(Calendar.DAY_OF_MONTH)) {
                    if (!isLast) {
                        rank = TimeUtils.DateRank.MULTI_HOUR_TICK
                    }
                } else {
                    rank = TimeUtils.DateRank.DAY
                }
            }
            info.rank = rank
            // Labels at a boundary rank (minute, hour, day, month or year change, or year start)
            // are flagged as highlighted.
            info.highlighted = rank == TimeUtils.DateRank.MINUTE
                || rank == TimeUtils.DateRank.HOUR
                || rank == TimeUtils.DateRank.DAY
                || rank == TimeUtils.DateRank.MONTH
                || rank == TimeUtils.DateRank.YEAR
                || rank == TimeUtils.DateRank.YEAR_CHANGE
                || rank == TimeUtils.DateRank.YEAR_START
            previousDate = info.date
        }

        // keep at least 7 labels, plus the rest of the last kept rank
        labels.sortWith(LabelComparator(5))
        // After sorting with LabelComparator(5), counting goes past 7 only while the rank repeats;
        // e.g. ranks a,b,b,b,b,b,b,b,c keep 8, because the eighth b matches the last kept rank and
        // c does not.
        var keepCount = 0
        var lastRank = 0
        for (info in labels) {
            val next = keepCount + 1
            if (next > 7 && lastRank != info.rank) {
                break
            }
            lastRank = info.rank
            keepCount = next
        }
        // The trimmed list is the one drawCharts receives through timeLabelCalc.labels.
        while (keepCount < labels.size) {
            labels.removeAt(labels.size - 1)
        }
        if (timeScale.labelTypeface == null) {
            timeScale.labelTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
        }
        if (timeScale.boldTypeface == null) {
            timeScale.boldTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
        }
        chartFragment.subChartList.drawCharts(canvas, timeLabelCalc.labels)

        val drawnSubCharts = chartFragment.subChartList.subCharts
        val drawContext: DrawContext? = if (drawnSubCharts.isEmpty()) null else drawnSubCharts[0].drawContext
        // With no sub charts, drawContext is null and the !! throws, so the axes are not drawn.
        timeScale.draw(drawContext!!, chartFragment.configProvider.chartConfig)

        val axisConfig = chartFragment.configProvider.chartConfig
        run {
            val theme = axisConfig.theme
            val paint = chartFragment.paint
            paint.strokeCap = Paint.Cap.SQUARE
            paint.color = theme!!.axisColor
            paint.strokeWidth = axisConfig.dp(1).toFloat()
            // Draws a horizontal axis where the bottom padding begins, from the left edge to the
            // plot's right edge, and a vertical axis at width - rightPadding from the top down to
            // it.
            canvas.drawLine(0f, axisConfig.height.toFloat() - axisConfig.bottomPadding.toFloat(),
                (axisConfig.width - axisConfig.rightPadding).toFloat(),
                axisConfig.height.toFloat() - axisConfig.bottomPadding.toFloat(), paint)
            canvas.drawLine((axisConfig.width - axisConfig.rightPadding).toFloat(), 0f,
                (axisConfig.width - axisConfig.rightPadding).toFloat(),
                axisConfig.height.toFloat() - axisConfig.bottomPadding.toFloat(), paint)
        }
        Log.d("ChartFragmentCore", "prepareAndRedraw ------------------------------------")
    }
}
