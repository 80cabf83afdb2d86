package com.norvotor.chartfragment

import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import com.norvotor.chartfragment.render.Render
import com.norvotor.chartfragment.scales.ValueScale
import com.norvotor.chartfragment.types.Bounds
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.HorizontalGridLines
import com.norvotor.chartfragment.types.PrepContext
import com.norvotor.chartfragment.types.VerticalGridLines
import java.util.Calendar

/**
 * One horizontal band of the chart with its renders and value scale. weight is its share of the
 * chart height; the bounds are set by SubChartList.updateLayout.
 */
class SubChart(val chartFragment: ChartFragment, var weight: Float) : Bounds() {
    val renders = ArrayList<Render>()
    var index = 0
    var isFirst = false

    /** Prepare and draw share one context, so draw sees the ranges prepare collected. */
    val drawContext = DrawContext()
    val prepContext: PrepContext get() = drawContext

    val valueScale = ValueScale()
    val horizontalGridLines = HorizontalGridLines()
    val verticalGridLines = VerticalGridLines()

    var gradient: LinearGradient? = null
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val legendBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var typeface: Typeface? = null
    val textBounds = Rect()
    val calendar: Calendar = Calendar.getInstance()
    /** Share of the sub chart width a legend row may fill before it wraps. */
    var legendWidthRatio = 1f
    var renderCache: Any? = null
    val cachedChunks = ArrayList<CachedLegendChunk>()

    /** A legend chunk placed while the legend background is still unknown. */
    class CachedLegendChunk(val text: String, val x: Float, val y: Float, val color: Int)
}
