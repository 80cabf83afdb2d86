/*
 * Passes input data through unchanged and leaves all drawing to PvpPlotter. It makes no per-point
 * values. resetCalc copies the CalcConfig into the plotter config, with period becoming maxBins
 * and enabled becoming spanRange. prepare calls resetCalc on every pass, so the plotter sees
 * current settings before plotter.prepare runs.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.data.AnyDataSet
import com.norvotor.chartfragment.data.DataSet
import com.norvotor.chartfragment.data.NullPoint
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.plotter.PvpPlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

class PvpRender(name: String) : RenderIndicator(name) {
    open class PlotConfigs : Render.PlotConfigs() {
        /**
         * Must be assigned before resetCalc, prepare or draw; otherwise Kotlin throws
         * UninitializedPropertyAccessException.
         */
        lateinit var config: PvpPlotter.Config
    }

    open class CalcConfig : Render.CalcConfig() {
        var period: Int = 0
        var enabled: Boolean = false
    }

    public override val outputDataSet: DataSet
        get() = dataSet

    public override fun calculate() {
        // Wraps the input rather than computing points, which is why calcPoint and createPoint
        // only return NullPoint.EMPTY.
        calcDataSet = AnyDataSet(inputDataSet)
    }

    override fun createPoint(): Point {
        return NullPoint.EMPTY
    }

    override fun calcPoint(point: Point, outPoint: Point, adapter: Render.Adapter): Point {

        return NullPoint.EMPTY
    }

    override fun resetCalc() {
        // Both hard casts throw if the configs are of other types.
        val calcConfig = calcConfig as CalcConfig
        val config: PvpPlotter.Config = (plotConfigs as PlotConfigs).config
        config.maxBins = calcConfig.period
        config.spanRange = calcConfig.enabled
    }

    override fun draw(drawContext: DrawContext) {
        plotter.draw(drawContext, (plotConfigs as PlotConfigs).config)
    }

    override fun getLegendChunks(
        drawContext: DrawContext,
        highlight: Boolean
    ): Array<LegendChunk> {
        return emptyArray()
    }

    override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)

        prepContext.dataSet = dataSet

        resetCalc()

        plotter.prepare(prepContext, (plotConfigs as PlotConfigs).config)
    }

    val plotter = PvpPlotter()
}
