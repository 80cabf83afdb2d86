/*
 * Callable wrapper that draws one render into its sub chart's draw context.
 */
package com.norvotor.chartfragment

import com.norvotor.chartfragment.render.Render

internal class SubChartDrawAction(
    val render: Render,
    val chart: SubChart
) : () -> Unit {
    override fun invoke() {
        render.draw(chart.drawContext)
    }
}
