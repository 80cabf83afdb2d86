/*
 * Snapshots a drag on the border between the sub-charts at chartIndex and chartIndex + 1: their
 * weights and the starting position.
 */
package com.norvotor.chartfragment.types

import android.graphics.Paint
import com.norvotor.chartfragment.SubChart
import com.norvotor.chartfragment.SubChartList
import com.norvotor.chartfragment.configs.ChartTheme

class BorderMoveInfo(group: SubChartList, chartIndex: Int, position: Float) {
    val leftChart: SubChart = group.subCharts[chartIndex]
    val rightChart: SubChart = group.subCharts[chartIndex + 1]
    val leftBound: Float = leftChart.weight
    val rightBound: Float = rightChart.weight
    val startPos: Float = position
    var minWeight = 0f
    var scale = 1f
    var theme: ChartTheme? = null

    /**
     * Built on first read from the theme set at that moment, so later theme changes do not reach
     * it.
     */
    val paint: Paint by lazy {
        val p = Paint()

        val themeRef = theme
        themeRef?.let { t ->
            p.color = t.gridColor
            p.strokeWidth = t.textSize
        }

        p
    }
}
