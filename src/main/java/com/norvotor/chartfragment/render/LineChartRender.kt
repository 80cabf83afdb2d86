/*
 * Draws a line over whatever SubVolumeChartRender draws. Its PlotConfigs adds the line's config,
 * whose color also answers getLineColor.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.plotter.VolumePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

open class LineChartRender(
	id: String
)
	: SubVolumeChartRender(id) {
	open class PlotConfigs : SubVolumeChartRender.PlotConfigs() {
		lateinit var lineConfig: LinePlotter.Config
	}

	protected val volumePlotter = VolumePlotter()
	protected val linePlotter = LinePlotter(true)

	override fun draw(drawContext: DrawContext) {
		// The parent draws first, then the line.
		super.draw(drawContext)
		val plotConfigs = this.plotConfigs as PlotConfigs
		linePlotter.draw(drawContext, plotConfigs.lineConfig)
	}



	override fun getLineColor(): Int {
		val plotConfigs = this.plotConfigs as PlotConfigs
		return plotConfigs.lineConfig.style.color
	}

	override fun prepare(prepContext: PrepContext) {
		super.prepare(prepContext)
		// After the parent prepares, the data set goes on prepContext so the line plotter prepares
		// against this render's points.
		prepContext.dataSet = dataSet
		val plotConfigs = this.plotConfigs as PlotConfigs
		linePlotter.prepare(prepContext, plotConfigs.lineConfig)
	}
}
