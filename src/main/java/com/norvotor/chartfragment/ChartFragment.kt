/*
 * Hosts a ChartView and turns its touch gestures into changes on configProvider.chartConfig and
 * the sub chart weights. onCreate builds the data source and a single sub chart once, and
 * onCreateView creates the ChartView and routes its touches to onTouch. onTouch keeps the gesture
 * in progress in moveInfo, and in borderMoveInfo while a sub chart border is being dragged.
 * Depending on where the touch starts and how many pointers it has, it moves the level line,
 * resizes sub charts, moves or scrolls the cursor, pans, or zooms. Each change ends in redraw,
 * which merges bursts of calls into one delayed invalidate.
 */
package com.norvotor.chartfragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.norvotor.chartfragment.data.DataSource
import com.norvotor.chartfragment.types.BorderMoveInfo
import com.norvotor.chartfragment.types.DoubleTapDetector
import com.norvotor.chartfragment.types.DuoMoveInfo
import com.norvotor.chartfragment.types.UnoMoveInfo
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The fragment is its own touch listener, so moveInfo and borderMoveInfo carry gesture state from
 * one MotionEvent to the next.
 */
class ChartFragment : ChartFragmentCore(), View.OnTouchListener {
    private var chartView: ChartView? = null
    /**
     * Set on ACTION_DOWN, ACTION_POINTER_DOWN or a first ACTION_MOVE, and cleared on ACTION_UP,
     * ACTION_CANCEL and ACTION_POINTER_UP. While two pointers are down it holds a DuoMoveInfo,
     * which the two-finger move branch casts back.
     */
    private var moveInfo: UnoMoveInfo? = null
    /**
     * On ACTION_DOWN, tap() is called and doubleTapped is read. On ACTION_UP, doubleTapped selects
     * the range reset, and waitingSecondTap decides whether the single-tap handler runs now or is
     * stored in pendingAction.
     */
    private val doubleTapDetector = DoubleTapDetector()
    private val activityRef = WeakReference<FragmentActivity?>(null)
    /**
     * Non-null only after a touch lands within proximityThreshold of a border between sub charts.
     * While it is set, single-finger moves resize the two neighbouring sub charts instead of
     * moving the level line.
     */
    var borderMoveInfo: BorderMoveInfo? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }
    /**
     * The pending invalidate coroutine; redraw starts a new one only when this one is no longer
     * active.
     */
    private var redrawJob : Job? = null
    /**
     * Set false for 500 ms after a pointer leaves a two-finger gesture; while false, a single tap
     * does not set the crosshair cursor.
     */
    private var touchAllowed = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Once dirty is set, a later onCreate on the same instance keeps the existing data source
        // and sub chart list instead of rebuilding them.
        if (dirty) return
        dataSource = DataSource(this)
        subChartList = SubChartList(this)
        val list = subChartList
        // The list starts with one sub chart of weight 1, so it fills the whole chart height until
        // more are added.
        list.subCharts.add(SubChart(list.chartFragment, 1f))
        // Asks for a layout pass so the new sub chart gets its positions before it is drawn.
        list.needsLayout = true
        dirty = true
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment returns the layout itself and the container
        // attaches it.
        val layout = inflater.inflate(R.layout.layout_chartview, container, false)
        val ctx = layout.context ;
        // The ChartView is built in code and added to the inflated layout; it gets a back
        // reference to this fragment for drawing.
        val cv = ChartView(ctx)
        cv.fragment = this
        chartView = cv
        cv.setOnTouchListener(this)
        (layout as ViewGroup).addView(cv)
        return layout
    }
    /**
     * The visibility and size checks only log, and the redraw still goes ahead. While a job is
     * pending, further calls return at once. For example, three calls within 10 ms give one
     * invalidate, and the border drag's two redraw calls in one move collapse into one.
     */
    override fun redraw() {
        if (chartView?.visibility != View.VISIBLE) {
            Log.e("ChartView", "ChartView is not visible")
        }
        if (chartView?.width == 0 || chartView?.height == 0) {
            Log.e("ChartView", "ChartView has invalid size: width=${chartView?.width}, height=${chartView?.height}")
        }
        val rj = redrawJob
        if (rj != null && rj.isActive) return

        val self = this
        redrawJob = MAIN_SCOPE.launch {
            delay(10)
            self.chartView?.invalidate()
        }
    }
    /**
     * A new configuration can change the view size, so the sub chart positions are marked for a
     * new layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        subChartList.needsLayout = true
    }
    /**
     * Events with more than two pointers return false and are not consumed. Every other event
     * returns true.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val n = event.pointerCount
        if (n > 2) return false
        val isOne = 1 == n
        // The second pointer's coordinates stay NaN when only one pointer is down, and only
        // two-finger code reads them.
        var x0 = Float.NaN
        var y0 = Float.NaN
        var x1 = Float.NaN
        var y1 = Float.NaN
        if (isOne) {
            x0 = event.getX(0)
            y0 = event.getY(0)
        } else {
            x0 = event.getX(0)
            y0 = event.getY(0)
            x1 = event.getX(1)
            y1 = event.getY(1)
        }
        val action = event.actionMasked
        when (action) {
            // The tap is counted first. When it completes a double tap, no gesture starts here,
            // and the reset happens on ACTION_UP.
            MotionEvent.ACTION_DOWN -> {
                doubleTapDetector.tap()
                if (doubleTapDetector.doubleTapped) {
                    return true
                }
                // Each new touch starts fresh single-pointer state and drops any border drag from
                // the previous gesture.
                moveInfo = UnoMoveInfo(x0, y0)
                borderMoveInfo = null
                if (!isInVisibleRange(moveInfo!!.currentX)) {
                    return true
                }
                // Borders lie between neighbouring sub charts, so the last position is not one
                val subCharts = subChartList
                // yPositions is reused and refilled from each sub chart's bottom. For example,
                // bottoms 300, 600 and 900 leave the borders 300 and 600 after the last entry is
                // removed.
                val yPositions = subCharts.yPositions
                yPositions.clear()
                for (subChart in subCharts.subCharts) {
                    yPositions.add(subChart.bottom)
                }
                if (yPositions.size > 0) yPositions.removeAt(yPositions.size - 1)
                var pointer : Int? = null
                // The first border closer than proximityThreshold wins, and its index tells
                // BorderMoveInfo which pair of sub charts to resize.
                for (i in 0 until yPositions.size) {
                    val y = yPositions[i]
                    val dist = abs(y0 - y)
                    if (dist < subChartList.chartFragment.proximityThreshold.value.toFloat()) {
                        pointer = i
                        break
                    }
                }
                if (pointer != null) {
                    borderMoveInfo = BorderMoveInfo(subChartList, pointer, y0)
                    val headHeight = computeHeaderHeight(configProvider.chartConfig)
                    val chartHeight = configProvider.chartConfig.height - headHeight
                    var weightSum = 0f
                    for (subChart in subChartList.subCharts) weightSum += subChart.weight
                    // Converts pixels into weight units. Example: two weights of 1 and a chart
                    // height of 1000 with a header of 100 give 2 / 900, so a 90-pixel drag moves
                    // 0.2 weight.
                    val scale = weightSum / chartHeight
                    borderMoveInfo!!.scale = scale
                    val moveRatio = 0.1f
                    // With the weights above, minWeight is 0.2, so neither sub chart can shrink
                    // below a tenth of the total.
                    borderMoveInfo!!.minWeight = weightSum * moveRatio
                    borderMoveInfo!!.theme = configProvider.chartConfig.theme
                }
            }
            MotionEvent.ACTION_UP -> {
                // A double tap clears the cursor. If the range is already at revStart 0 and
                // barCount 60, resetRange is called; otherwise the range jumps to those values.
                // Repeated double taps therefore switch between the two.
                v.performClick()
                if (doubleTapDetector.doubleTapped) {
                    configProvider.chartConfig.cursorIndex = -1;
                    if (0 == configProvider.chartConfig.revStart && 60 == configProvider.chartConfig.barCount) {
                        resetRange()
                    } else {
                        configProvider.chartConfig.revStart = 0
                        configProvider.chartConfig.barCount = 60
                    }
                    redraw()
                    return true
                }
                // The tap may be handled later, so it works on a copy of the move info
                val local = moveInfo?.let { orig ->
                    UnoMoveInfo(orig.startX, orig.startY).also {
                        it.currentX = orig.currentX
                        it.currentY = orig.currentY
                        it.startIndex = orig.startIndex
                        it.endIndex = orig.endIndex
                        it.scale = orig.scale
                        it.divisor = orig.divisor
                        it.moving = orig.moving
                        it.timestamp = orig.timestamp
                    }
                }

                // A tap whose start and current x both lie in the visible range only works on the
                // level line and then returns. Every other tap goes to the crosshair handling
                // below.
                fun onConfirmedSingleTap() {
                    local?.let { info ->
                        if (null != borderMoveInfo) {
                            borderMoveInfo = null
                            Log.d("BorderMove","untouch")
                        }
                        // A quick tap toggles the saved line level. Near an existing line it clears
                        // level, elsewhere it moves level to the tap, and with no line it sets level.
                        // A tap slower than renderDelay changes nothing.
                        if (isInVisibleRange(info.startX) && isInVisibleRange(info.currentX)) {
                            if (configProvider.chartConfig.showStopLine) {
                                // The level only changes when isNear, with dp(padding) as its
                                // tolerance, accepts the tap.
                                val isSimpleTap = info.isNear(configProvider.chartConfig.dp(padding))
                                if (isSimpleTap) {
                                    val elapsed = System.currentTimeMillis() - info.timestamp
                                    val threshold = renderDelay
                                    val isClose = elapsed <= threshold
                                    if (isClose) {
                                        val currentY = info.currentY
                                        val savedY = configProvider.chartConfig.level
                                        // An infinite or NaN level counts as no line, so the tap
                                        // creates one.
                                        val noEstablishedSaved = savedY.isInfinite() || savedY.isNaN()
                                        if (!noEstablishedSaved) {val gap = abs(currentY - savedY)
                                            if (gap < proximityThreshold.value.toFloat()) {
                                                val closed = (System.currentTimeMillis() - info.timestamp <= threshold)
                                                if (closed) {
                                                    configProvider.chartConfig.level = Float.NaN;
                                                    // needsReset is set on every change of level made by
                                                    // a tap.
                                                    configProvider.chartConfig.needsReset = true
                                                }
                                            } else {
                                                configProvider.chartConfig.level = currentY;
                                                configProvider.chartConfig.needsReset = true
                                            }
                                        } else {
                                            configProvider.chartConfig.level = currentY
                                            configProvider.chartConfig.needsReset = true
                                        }
                                    }
                                }
                            }
                            redraw()
                            return
                        }
                        Log.d("onSimple", "onConfirmedSingleTap: moveInfo = $moveInfo")
                        if (configProvider.chartConfig.showCrosshair) {
                            // The cursor is set only when the gesture moved no steps, the chart is
                            // not in cache mode, and the 500 ms pause after a two-finger gesture
                            // is over.
                            if (0 == info.getSteps()
                                && !configProvider.chartConfig.isCacheMode() && this@ChartFragment.touchAllowed
                            ) {
                                val divisor = info.divisor
                                // Example: divisor 10 and x 125 give tappedIndex 12. With
                                // startIndex 0 and endIndex 60, newStart is 0 + 60 - 12 + 1 = 49,
                                // counted from the right end. A divisor of 0 or less gives -1,
                                // which is passed to setCursor.
                                val tappedIndex = if (divisor > 0)
                                    floor(info.currentX.toDouble() / divisor).toInt()
                                else -1
                                val newStart = if (tappedIndex >= 0) max(
                                    0,
                                    info.startIndex + info.endIndex - tappedIndex + 1
                                ) else -1
                                configProvider.chartConfig.setCursor(newStart)
                                redraw()
                            }
                            if (configProvider.chartConfig.isCacheMode()) {
                                if (null != this@ChartFragment.chartView) {
                                    val yValue = info.currentY
                                    // Example: with height 1000 the margin is 100, so taps above y 100
                                    // or below y 900 clear the selection.
                                    val marginPxEstimate = configProvider.chartConfig.height * 10 / 100
                                        val outsideBand = (marginPxEstimate > yValue) || (yValue > configProvider.chartConfig.height - marginPxEstimate)
                                        if (outsideBand) {
                                        val noSel = -1
                                        configProvider.chartConfig.cursorIndex = noSel
                                        redraw()
                                    }
                                }
                            }
                            // In cache mode, a gesture that was marked moving by the cursor clamp
                            // clears the selection when it ends.
                            if (configProvider.chartConfig.isCacheMode()) {
                                if (info.moving) {
                                    val noSel = -1
                                    configProvider.chartConfig.cursorIndex = noSel
                                }
                            }
                        }
                    } ?: run {
                        javaClass
                    }
                }

                // When the detector is still waiting for a second tap, the handler is stored in
                // pendingAction instead of run, so a double tap does not also act as a single tap.
                if (!doubleTapDetector.doubleTapped) {
                    if (doubleTapDetector.waitingSecondTap) {
                        doubleTapDetector.pendingAction = ::onConfirmedSingleTap
                    } else {
                        onConfirmedSingleTap()
                    }
                }
                moveInfo = null
            }
            // A cancelled gesture drops its move info, but borderMoveInfo stays until the next
            // ACTION_DOWN or tap.
            MotionEvent.ACTION_CANCEL -> {
                moveInfo = null
            }
            // A second finger turns the gesture into a two-finger one, with both pointers as start
            // points, and clears the cursor.
            MotionEvent.ACTION_POINTER_DOWN -> {
                moveInfo = DuoMoveInfo(x0, y0, x1, y1)
                configProvider.chartConfig.cursorIndex = -1
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // Ignore single taps for a moment after a two-finger gesture
                this.touchAllowed = false
                // Posting to the main looper re-enables taps after 500 ms. Clearing moveInfo makes
                // the remaining finger's next move start fresh single-pointer state.
                Handler(Looper.getMainLooper()).postDelayed({
                    this.touchAllowed = true
                }, 500)
                moveInfo = null
            }
            MotionEvent.ACTION_MOVE -> {
                if (isOne) {
                    // Once moving is set by the cursor clamp below, later single-finger moves are
                    // ignored until a new ACTION_DOWN replaces moveInfo.
                    if (moveInfo?.moving == true) return true
                    if (moveInfo == null) moveInfo = UnoMoveInfo(x0, y0)
                    moveInfo!!.currentX = x0; moveInfo!!.currentY = y0;
                    val cfg = configProvider
                    // captureMoveInfo gets the updated positions before any branch below reads the
                    // indices or divisor.
                    captureMoveInfo(moveInfo!!)
                    // A drag that starts in the visible range works on the level line or a border.
                    // Otherwise, cache mode drags the cursor, and any other mode pans.
                    if (isInVisibleRange(moveInfo!!.startX)) {
                        // Leaving the visible range, or moving right of width minus 15% of
                        // rightPadding, drops the saved line.
                        if (!isInVisibleRange(moveInfo!!.currentX) ||
                            cfg.chartConfig.width -
                            cfg.chartConfig.rightPadding * 0.15 < moveInfo!!.currentX) {
                            cfg.chartConfig.level = Float.NaN
                        } else if (borderMoveInfo == null) {
                            if (cfg.chartConfig.showStopLine) {
                                val isNearSimple = moveInfo!!.isNear(configProvider.chartConfig.dp(padding))
                                // The line follows only once the finger has left the isNear
                                // tolerance or has been down for at least renderDelay, so a quick
                                // tap is left to the ACTION_UP toggle.
                                if (!isNearSimple || System.currentTimeMillis() - moveInfo!!.timestamp >= renderDelay) {
                                    val currentY = moveInfo!!.currentY
                                    val savedY = cfg.chartConfig.level
                                    val noEstablishedSaved = savedY.isInfinite() || savedY.isNaN()
                                    if (!noEstablishedSaved) {
                                        val gap = abs(currentY - savedY)
                                        // Follow the finger only while it stays near the saved line
                                        if (!(gap > cfg.chartConfig.dp(proximityBase))) {
                                            cfg.chartConfig.level = currentY
                                            // A dragged level sets needsRecalc, while a tapped
                                            // level sets needsReset.
                                            cfg.chartConfig.needsRecalc = true
                                        }
                                    }
                                }
                            }
                        } else {
                            // Weights are computed from leftBound and rightBound plus the drag,
                            // not added to the last value. Example: bounds 1 and 1 with scale 2 /
                            // 900 and a 90-pixel drag give 1.2 and 0.8, and the sum stays 2.
                            val deltaPixels = moveInfo!!.currentY - borderMoveInfo!!.startPos
                            var deltaWeight = deltaPixels * borderMoveInfo!!.scale
                            borderMoveInfo!!.leftChart.weight = borderMoveInfo!!.leftBound + deltaWeight
                            borderMoveInfo!!.rightChart.weight = borderMoveInfo!!.rightBound - deltaWeight
                            // Keep both sub charts at least at the minimum weight
                            if (borderMoveInfo!!.leftChart.weight < borderMoveInfo!!.minWeight) {
                                deltaWeight = borderMoveInfo!!.minWeight - borderMoveInfo!!.leftChart.weight
                                borderMoveInfo!!.leftChart.weight += deltaWeight;
                                borderMoveInfo!!.rightChart.weight -= deltaWeight;
                            }
                            if (borderMoveInfo!!.rightChart.weight < borderMoveInfo!!.minWeight) {
                                deltaWeight = borderMoveInfo!!.minWeight - borderMoveInfo!!.rightChart.weight
                                borderMoveInfo!!.leftChart.weight -= deltaWeight;
                                borderMoveInfo!!.rightChart.weight += deltaWeight;
                            }
                            Log.d("moveBorder","deltaPixels = $deltaPixels, deltaWeight = $deltaWeight, weight0=${borderMoveInfo!!.leftChart.weight}, weight1=${borderMoveInfo!!.rightChart.weight}")
                            // New weights only take effect after a layout, so the positions are
                            // recomputed before the redraw.
                            subChartList.needsLayout = true
                            redraw()
                        }
                        redraw()
                    } else if (cfg.chartConfig.isCacheMode()) {
                        captureMoveInfo(moveInfo!!)
                        val currentDivisor = configProvider.chartConfig.scaleFactor
                        // With a scaleFactor of 0 or less, a cache-mode drag changes nothing.
                        if (currentDivisor > 0) {
                            val rangeWidth = (configProvider.chartConfig.width - configProvider.chartConfig.rightPadding).toInt()
                            val step = rangeWidth / 100
                            val margin = 7.0f/100
                            val left = (rangeWidth * margin).toInt()
                            // Example: rangeWidth 1000 gives step 10, left 70 and right 930. A
                            // finger at x 40 overflows by 30, which is 3 steps, doubled to 6:
                            // cursorIndex drops by 6 and revStart grows by 6. A finger at x 960
                            // gives -3, which is not doubled, so cursorIndex grows by 3 and
                            // revStart drops by 3.
                            val right = rangeWidth - left
                            // Near the edges the selection scrolls the chart instead of moving
                            if (left > moveInfo!!.currentX.toInt() || right < moveInfo!!.currentX.toInt()) {
                                val leftOverflow = max(0.0f, left - moveInfo!!.currentX)
                                val rightOverflow = min(0.0f, right - moveInfo!!.currentX)
                                var leftRight = (leftOverflow + rightOverflow) / step
                                if (leftRight > 2.0f) leftRight *= 2
                                configProvider.chartConfig.cursorIndex -= leftRight.toInt()
                                configProvider.chartConfig.revStart += leftRight.toInt()
                                moveInfo!!.startIndex = configProvider.chartConfig.revStart
                            } else {
                                val noSel = -1
                                val divisor = moveInfo!!.divisor
                                // Same index mapping as the crosshair tap: floor(x / divisor)
                                // counted back from startIndex + endIndex + 1, or -1 when the
                                // divisor is not positive.
                                val targetIdx = if (divisor > 0) floor(moveInfo!!.currentX.toDouble()/ divisor).toInt() else -1
                                val target = (if (targetIdx >= 0) Math.max(
                                    0,
                                    moveInfo!!.startIndex + moveInfo!!.endIndex - targetIdx + 1
                                ) else noSel)
                                configProvider.chartConfig.setCursor(target)
                            }
                            // Clamp the selection: below 0 it becomes 0. At or past totalCount +
                            // extraCount it is cleared and moving is set, so the following
                            // single-finger moves return early until the next touch. Otherwise it
                            // is raised to at least firstIndex.
                            if (configProvider.chartConfig.cursorIndex < 0) {
                                configProvider.chartConfig.cursorIndex = 0
                            }
                            val n = configProvider.chartConfig.totalCount + configProvider.chartConfig.extraCount
                            val i = configProvider.chartConfig.cursorIndex
                            if (i >= n) {
                                val noSel = -1
                                configProvider.chartConfig.cursorIndex = noSel
                                moveInfo?.moving = true
                            }
                            val noSel = -1
                            if (noSel != configProvider.chartConfig.cursorIndex) {
                                if (configProvider.chartConfig.cursorIndex < configProvider.chartConfig.firstIndex) {
                                    configProvider.chartConfig.cursorIndex = configProvider.chartConfig.firstIndex
                                }
                            }
                            redraw()
                        }
                    } else {
                        // Panning puts revStart at the gesture's startIndex plus its step count,
                        // and redraws only when that differs from the current value.
                        val cand = moveInfo!!.startIndex + moveInfo!!.getSteps()
                        if (cfg.chartConfig.revStart != cand) {
                            cfg.chartConfig.revStart = cand
                            redraw()
                        }
                    }

                } else {
                    // A two-finger move always clears the cursor.
                    configProvider.chartConfig.cursorIndex = -1
                    if (moveInfo == null) moveInfo = DuoMoveInfo(x0, y0, x1, y1)
                    val duo = moveInfo as DuoMoveInfo
                    // Follow the pointers only while they keep their left/right order
                    if (sign(x0 - x1) == sign(duo.startX - duo.x1)) {
                        duo.currentX = x0
                        duo.currentY = y0
                        duo.currentX1 = x1
                    }
                    val cfg = configProvider
                    // An endIndex of 0 or less means no baseline yet. This first move stores
                    // revStart, barCount and scaleFactor as the baseline and does not zoom.
                    if (duo.endIndex <= 0) {
                        duo.startIndex = cfg.chartConfig.revStart
                        duo.endIndex = cfg.chartConfig.barCount
                        duo.divisor = cfg.chartConfig.scaleFactor
                        duo.scale = cfg.chartConfig.scaleFactor
                        duo.timestamp = System.currentTimeMillis()
                    } else {
                        duo.divisor = cfg.chartConfig.scaleFactor
                        val startSpan = duo.startX - duo.x1
                        // zoom is the current pointer gap over the starting gap, and a starting
                        // gap of almost zero gives 1.
                        val zoom = if (abs(startSpan) < 0.0001) 1.0f else (duo.currentX - duo.currentX1) / startSpan
                        val count = duo.endIndex
                        // Example: count 60 and zoom 0.8 give 75 - 60 = 15, rounded toward zero to
                        // the even 14, so newCount is 74. Zoom 2 gives 30 - 60 = -30. The min
                        // keeps newCount at most totalCount.
                        val rawDelta = min((count.toFloat() / zoom).toInt() - count, cfg.chartConfig.totalCount - count)
                        // Subtracting the remainder rounds delta toward zero to an even number, so
                        // the bar count changes in steps of two.
                        val delta = rawDelta - rawDelta % 2
                        val newCount = count + delta
                        val scale = duo.scale
                        // Zoom around the index between both pointers
                        val anchor = max(0, count - (if (0.0f == scale) 0 else ((duo.startX + duo.x1) * 0.5f / scale).toInt())) / count.toFloat()
                        val shiftedStart = duo.startIndex - (anchor * delta).toInt()
                        // Moving both fingers together also pans, because the step count is added
                        // to the anchored start.
                        val newStart = duo.getSteps() + shiftedStart
                        // The range is written, and the view redrawn, only when the start or the
                        // count actually changes.
                        if (cfg.chartConfig.revStart != newStart || cfg.chartConfig.barCount != newCount) {
                            cfg.chartConfig.revStart = newStart
                            cfg.chartConfig.barCount = newCount
                            redraw()
                        }
                    }
                }
            }
        }
        return true
    }
}
