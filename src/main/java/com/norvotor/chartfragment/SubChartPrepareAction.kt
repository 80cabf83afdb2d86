/*
 * Callable wrapper that runs one render's prepare step on its sub chart's context.
 */
package com.norvotor.chartfragment

import com.norvotor.chartfragment.render.Render

internal class SubChartPrepareAction(
    val render: Render,
    val chart: SubChart
) : () -> Unit {
    override fun invoke() {
        render.prepare(chart.prepContext)
    }
}
