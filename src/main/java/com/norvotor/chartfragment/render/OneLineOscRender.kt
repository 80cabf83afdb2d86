/*
 * Base for oscillators drawn as one line plus a horizontal-line layer. prepare first points the
 * shared PrepContext at this render's dataSet so that both plotters prepare against it, and draw
 * replays the same two plotters with the same configs. Both methods and the lineConfig getter cast
 * plotConfigs to the nested PlotConfigs, so any other configs type throws ClassCastException.
 * prepare, draw and createPoint are final, so every subclass plots the same way.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.data.Point1Value
import com.norvotor.chartfragment.plotter.HLinePlotter
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

abstract class OneLineOscRender(name: String, val plotIndex: Int) : RenderOscillator(name) {
    class PlotConfigs(
        val lineConfig: LinePlotter.Config,
        val hLineConfig: HLinePlotter.Config
    ) : Render.PlotConfigs() {
        /**
         * Pairs the given line config with a default HLinePlotter.Config.
         */
        constructor(config: LinePlotter.Config) :
                this(config, HLinePlotter.Config())
    }

    class Adapter : Render.Adapter()
    class OneLineOscPoint : Point1Value()

    val linePlotter = LinePlotter(false)
    val hLinePlotter = HLinePlotter()
    val lineConfig: LinePlotter.Config get() = (plotConfigs as PlotConfigs).lineConfig

    final override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)
        // Set before the plotters prepare so that they read this render's points.
        prepContext.dataSet = dataSet
        linePlotter.prepare(prepContext, lineConfig)
        hLinePlotter.prepare(prepContext, (plotConfigs as PlotConfigs).hLineConfig)
        prepContext.minMax.decimals = plotIndex
    }

    final override fun draw(drawContext: DrawContext) {
        linePlotter.draw(drawContext, lineConfig)
        hLinePlotter.draw(drawContext, (plotConfigs as PlotConfigs).hLineConfig)
    }

    /**
     * PcrRender casts its outPoint to this single-value point type.
     */
    final override fun createPoint(): Point = OneLineOscPoint()
}
