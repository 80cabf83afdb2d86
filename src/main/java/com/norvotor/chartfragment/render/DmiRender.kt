/*
 * Computes and draws the directional movement indicator as four lines, DX, ADX, +DI and -DI, each
 * stored in its own slot of a DmiPoint. calcPoint feeds three values of every input point to a
 * shared DmiCalc, which resetCalc reinitialises with the configured period. The calculator's four
 * results go into the slots that the matching LinePlotter configs and the legend read. prepare and
 * draw walk the same four plotter and config pairs, and every config lookup casts plotConfigs to
 * DmiRender.PlotConfigs.
 */
package com.norvotor.chartfragment.render

import android.graphics.Color
import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.calc.DmiCalc
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.data.Point5Values
import com.norvotor.chartfragment.formatFixed
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

class DmiRender(chartTypeId : String)  : RenderOscillator(chartTypeId) {
    class DmiPoint : Point5Values()
    private val dmiCalc = DmiCalc()
    open class CalcConfig(adapter: Render.Adapter) : Render.CalcConfig(adapter) {
        var period = 0
    }
    /**
     * The valueIndex of each line config must match the slot that calcPoint writes: 0 is DX, 1 is
     * ADX, 2 is +DI and 3 is -DI.
     */
    abstract class PlotConfigs : Render.PlotConfigs() {
        var dxConfig = LinePlotter.Config(StylePair(Color.BLUE, 3), valueIndex = 0)
        var adxConfig = LinePlotter.Config(StylePair(-256, 3), valueIndex = 1)
        var plusDiConfig = LinePlotter.Config( StylePair(Color.GREEN, 3),
            valueIndex = 2 )
        var minusDiConfig = LinePlotter.Config(StylePair(Color.RED, 3), valueIndex = 3)
    }
    private val dxPlotter = LinePlotter(false)
    private val adxPlotter = LinePlotter(false)
    /**
     * The getter re-reads plotConfigs on every access, so a replaced config is picked up. The
     * cast throws if the configs are not DmiRender.PlotConfigs.
     */
    private val adxConfig get() = (plotConfigs as PlotConfigs).adxConfig
    private val plusDiPlotter = LinePlotter(false)
    private val minusDiPlotter = LinePlotter(false)
    override fun draw(drawContext: DrawContext) {
        dxPlotter.draw(drawContext, (plotConfigs as PlotConfigs).dxConfig)
        adxPlotter.draw(drawContext, adxConfig)
        plusDiPlotter.draw(drawContext, (plotConfigs as PlotConfigs).plusDiConfig)
        minusDiPlotter.draw(drawContext, (plotConfigs as PlotConfigs).minusDiConfig)
    }
    override fun getLegendChunks(drawContext: DrawContext, isScale : Boolean): Array<Render.LegendChunk> {
        // Without a DmiRender.CalcConfig the legend is empty. A missing point still yields all
        // five chunks, with null values passed to formatFixed.
        val calcConfig = calcConfig as? DmiRender.CalcConfig ?: return emptyArray()
        val point = (getPoint(drawContext) as? DmiRender.DmiPoint)
        // The mode label depends only on the locale flag, not on any config value.
        val mode = if (Dict.isEnglish) "Reuters" else "\uff9b\uff72\uff80\uff70"
        return arrayOf(
            Render.LegendChunk("DMI(" + calcConfig.period + ", " + mode + ")",
                adxConfig.style.color),
            Render.LegendChunk("+DI:" + formatFixed(2, point?.valueAt(2)),
                (plotConfigs as PlotConfigs).plusDiConfig.style.color),
            Render.LegendChunk("-DI:" + formatFixed(2, point?.valueAt(3)),
                (plotConfigs as PlotConfigs).minusDiConfig.style.color),
            Render.LegendChunk("DX:" + formatFixed(2, point?.valueAt(0)),
                (plotConfigs as PlotConfigs).dxConfig.style.color),
            Render.LegendChunk("ADX:" + formatFixed(2, point?.valueAt(1)), adxConfig.style.color))
    }
    override fun prepare(context: PrepContext) {
        super.prepare(context)
        context.dataSet = dataSet

        dxPlotter.prepare(context, (plotConfigs as PlotConfigs).dxConfig)
        adxPlotter.prepare(context, adxConfig)
        plusDiPlotter.prepare(context, (plotConfigs as PlotConfigs).plusDiConfig)
        minusDiPlotter.prepare(context, (plotConfigs as PlotConfigs).minusDiConfig)

        // Assigned after super.prepare and the four plotter prepares, so this is the decimals
        // value left in the context.
        context.minMax.decimals = -1
    }
    override fun createPoint() : Point = DmiPoint()
    override fun calcPoint(inPoint: Point, outPoint: Point, adapt: Render.Adapter): Point {
        // Any adapter other than DmiRender.Adapter leaves the output point unchanged and does not
        // advance the calculator.
        if (adapt !is Adapter) return outPoint
        val dmiPoint = outPoint as DmiPoint
        // the calculator reports ADX, +DI, -DI and DX in that order
        dmiCalc.update(inPoint!!.valueAt(3), inPoint.valueAt(4), inPoint.valueAt(0))
        { adx, plusDi, minusDi, dx -> dmiPoint.setValue(0, dx)
            dmiPoint.setValue(1, adx)
            dmiPoint.setValue(2, plusDi)
            dmiPoint.setValue(3, minusDi)
        }
        return dmiPoint
    }
    class Adapter : Render.Adapter()
    override fun resetCalc() {
        val calcConfig = calcConfig as? CalcConfig ?: return
        dmiCalc.reset(calcConfig.period)
    }
}
