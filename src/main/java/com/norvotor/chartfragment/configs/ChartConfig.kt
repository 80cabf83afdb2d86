package com.norvotor.chartfragment.configs

import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import com.norvotor.chartfragment.Dict

/**
 * Settings and view state of one chart: themes and units, the view size, the visible window of
 * bars, the cursor, the legend, the grid, the last value and the stop line.
 *
 * The window shows barCount bars and ends revStart bars before the end of the data
 * (totalCount points plus extraCount bars reaching past the last point); offset is the index of
 * the first visible bar.
 */
class ChartConfig(val lightTheme: ChartTheme? = null, val darkTheme: ChartTheme? = null) {

    enum class LegendMode { Auto, Expand, Concise }

    /** The theme of the current light or dark mode. */
    val theme: ChartTheme? get() = if (Dict.isDarkTheme) darkTheme ?: lightTheme else lightTheme ?: darkTheme

    var displayMetrics: DisplayMetrics = Resources.getSystem().displayMetrics

    fun dp(value: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics)
    fun dp(value: Int): Float = dp(value.toFloat())

    /** Legend text size, 13 sp. */
    fun textSize(): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, displayMetrics)

    // View size in pixels; the value scale takes rightPadding on the right, the time scale
    // headerHeight at the bottom.
    var width = 0
    var height = 0
    var rightPadding = 0f
    // The value scale strip, where borders and the stop line are dragged: upperBound - rangeSize
    // to upperBound.
    val upperBound: Float get() = width.toFloat()
    val rangeSize: Float get() = rightPadding
    var headerHeight = 0f
    val bottomPadding: Float get() = headerHeight
    var fixedLeft = false
    var fixedRight = false
    var layoutState = 0

    // Visible window
    var totalCount = 0
    var extraCount = 0
    var trailingCount = 0
    var barCount = 60
    var revStart = 0
    var offset: Int
        get() = totalCount + extraCount - trailingCount - barCount - revStart
        set(value) {
            revStart = totalCount + extraCount - trailingCount - barCount - value
        }
    var firstIndex = 0
    /** Pixels per bar. */
    var scaleFactor = 0f
    var offsetIndex = -1
    fun hasOffset() = offsetIndex >= 0
    fun maxIndex() = totalCount - 1

    // Cursor
    var showCrosshair = true
    var cursorIndex = -1
    var cursorLineWidth = 1
    var cursorStrokeWidth = 1f
    /** While a cursor is set, the legend shows the values at the cursor. */
    fun isCacheMode() = cursorIndex >= 0

    /** Sets the cursor to the bar revIndex bars before the end of the window data; -1 clears it. */
    fun setCursor(revIndex: Int) {
        cursorIndex = if (revIndex < 0) -1 else totalCount + extraCount - trailingCount - revIndex
    }

    // Legend
    var showLegend = true
    var legendMode = LegendMode.Auto
    /** Period and date labels in front of the main render's legend. */
    var showLabels = true
    var title = ""
    var legendSpacing = 5f
    var legendPaddingTop = 3f
    var legendRadius = 5f

    // Grid
    var showGrid = true
    var showMinorGrid = true
    var horizontalGridWidth = 1f
    var verticalGridWidth = 1f

    // Last value
    var showLastValue = true
    var lastValueEnabled = false
    var lastValue = Float.NaN
    var zoomOnFirstValid = false

    // Stop line; level is the pixel y of the line plus 2.5 text sizes.
    var showStopLine = false
    var level = Float.NaN
    var needsRecalc = false
    var needsReset = false
    var autoFit = true

    // Flags of the hosting screen; the chart has no period selector and scrolls and zooms by touch.
    var isScrollable = true
    var isZoomable = true
    var showPeriodSelector = true

    /** Above maxRawPoints points the oldest are dropped down to keepRawPoints. */
    var maxRawPoints = Int.MAX_VALUE
    var keepRawPoints = -1
}
