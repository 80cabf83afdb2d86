/*
 * Computes an Ichimoku-style indicator into five-value points: calcPoint feeds each valid input
 * into six rolling high/low windows and stores the midpoints of those windows plus a lagging
 * value. After the base pass, calcPoints moves slot 4 back and slots 2 and 3 forward by
 * kijunPeriod - 1 positions. resetCalc has to run first, because it sizes the windows from
 * CalcConfig and clears the outputs. prepare and draw pass the shared context to three line
 * plotters and one band plotter, and getLegendChunks labels the five slots.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.formatFixed
import com.norvotor.chartfragment.calc.IkhCalc
import com.norvotor.chartfragment.data.DataSet
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.data.Point5Values
import com.norvotor.chartfragment.plotter.Band2Plotter
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

class IkhRender(name: String) : RenderIndicator(name)
{
    open class CalcConfig : Render.CalcConfig {
        constructor(adapter: Render.Adapter?) : super(adapter)

        /**
         * All three periods default to 0. kijunPeriod also sets the lookback and the shift offset
         * used in calcPoints.
         */
        var tenkanPeriod = 0
        var kijunPeriod = 0
        var senkouPeriod = 0
    }

    open class PlotConfigs : Render.PlotConfigs() {
        lateinit var tenkanConfig: LinePlotter.Config
        lateinit var kijunConfig: LinePlotter.Config
        lateinit var chikouConfig: LinePlotter.Config
        lateinit var cloudConfig: Band2Plotter.Config
    }

    /**
     * The legend shows slot 0 as Tenkan-sen, slot 1 as Kijun-sen, slots 2 and 3 as Senkou-span A
     * and B, and slot 4 as Chikou-span.
     */
    class IkhPoint : Point5Values() {
    }

    class Adapter : Render.Adapter() {
    }

    private val ikhCalc = IkhCalc()
    private val tenkanPlotter = LinePlotter(false)
    private val kijunPlotter = LinePlotter(false)
    private val chikouPlotter = LinePlotter(false)
    private val cloudPlotter = Band2Plotter()

    override fun draw(drawContext: DrawContext) {
        val tenkanConfig = (plotConfigs as PlotConfigs).tenkanConfig
        tenkanPlotter.draw(drawContext, tenkanConfig)

        val kijunConfig = (plotConfigs as PlotConfigs).kijunConfig
        kijunPlotter.draw(drawContext, kijunConfig)

        val chikouConfig = (plotConfigs as PlotConfigs).chikouConfig
        chikouPlotter.draw(drawContext, chikouConfig)

        val cloudConfig = (plotConfigs as PlotConfigs).cloudConfig
        // The cloud is drawn last, after the three lines.
        cloudPlotter.draw(drawContext, cloudConfig)
    }

    override fun getLookback(): Int {
        val config = calcConfig as? CalcConfig
        // Example: kijunPeriod 26 gives 25; without an IkhRender.CalcConfig the result is 0.
        return (config?.kijunPeriod ?: 1) - 1
    }

    override fun getLegendChunks(drawContext: DrawContext, singleLine: Boolean): Array<LegendChunk> {
        val calcConfig = calcConfig as CalcConfig
        val dp = drawContext.minMax.decimals
        val sb = StringBuilder().also { sb ->
            sb.append("IKH(").append(calcConfig.tenkanPeriod).append(',')
                .append(calcConfig.kijunPeriod).append(',')
            sb.append(calcConfig.senkouPeriod).append(") ")
        }
        val sv = getValueAt(drawContext, 0)
        val rv = getValueAt(drawContext, 1)
        if (singleLine) {
            val s2 = StringBuilder().also {
                it.append(if (Dict.isEnglish) "Tenkan-sen" else "転換").append(':')
                it.append(formatFixed(dp, sv))
            }
            val s3 = StringBuilder().also {
                it.append(if (Dict.isEnglish) "Kijun-sen" else "基準").append(':')
                it.append(formatFixed(dp, rv))
            }
            return arrayOf(
                LegendChunk(
                    sb.toString() + s2,
                    tenkanConfig.style.color
                ),
                LegendChunk(
                    s3.toString(),
                    kijunConfig.style.color
                ),
            )
        }
        // Slots 2 and 3 use the cloud's upper and lower colors, and slot 4 uses the chikou line
        // color.
        val cv = getValueAt(drawContext, 4)
        val uv = getValueAt(drawContext, 2)
        val lv = getValueAt(drawContext, 3)

        return arrayOf(
            LegendChunk(
                sb.toString() + StringBuilder().also { sb2 ->
                    sb2.append(if (Dict.isEnglish) "Tenkan-sen" else "転換").append(':')
                    sb2.append(formatFixed(dp, sv))
                }, tenkanConfig.style.color
            ),
            LegendChunk(
                StringBuilder().also {
                    it.append(if (Dict.isEnglish) "Kijun-sen" else "基準").append(':')
                    it.append(formatFixed(dp, rv))
                }.toString(), kijunConfig.style.color
            ),
            LegendChunk(
                StringBuilder().also {
                    it.append(if (Dict.isEnglish) "Senkou-span A" else "先行A").append(':')
                    it.append(formatFixed(dp, uv))
                }.toString(), cloudConfig.upperStyle.color
            ),
            LegendChunk(
                StringBuilder().also {
                    it.append(if (Dict.isEnglish) "Senkou-span B" else "先行B").append(':')
                    it.append(formatFixed(dp, lv))
                }.toString(), cloudConfig.lowerStyle.color
            ),
            LegendChunk(
                StringBuilder().also {
                    it.append(if (Dict.isEnglish) "Chikou-span" else "遅行").append(':')
                    it.append(formatFixed(dp, cv))
                }.toString(), (plotConfigs as PlotConfigs).chikouConfig.style.color
            ),
        )
    }

    override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)
        // Assigned before the four plotters' prepare calls, which all receive this context.
        prepContext.dataSet = dataSet
        tenkanPlotter.prepare(prepContext, tenkanConfig)
        kijunPlotter.prepare(prepContext, kijunConfig)
        val chikouConfig = (plotConfigs as PlotConfigs).chikouConfig
        chikouPlotter.prepare(prepContext, chikouConfig)
        cloudPlotter.prepare(prepContext, cloudConfig)
    }

    override fun createPoint(): Point = IkhPoint()

    override fun calcPoint(inPoint: Point, outPoint: Point, adapter: Render.Adapter): Point {
        // Any adapter other than IkhRender.Adapter leaves the windows untouched and returns
        // outPoint as it was.
        if (adapter !is Adapter) return outPoint
        val point = outPoint as IkhPoint
        val calculator = ikhCalc
        val kvalue = inPoint!!.valueAt(3)
        val lvalue = inPoint.valueAt(4)
        val value = inPoint.valueAt(0)
        // If any of the three inputs is NaN, the windows do not advance and the previous outputs
        // are written again, so a gap repeats the last values, or NaN before the first valid
        // input.
        if (!kvalue.isNaN() && !lvalue.isNaN() && !value.isNaN()) {
            calculator.tenkanHigh.addValue(kvalue)
            calculator.tenkanLow.addValue(lvalue)
            calculator.kijunHigh.addValue(kvalue)
            calculator.kijunLow.addValue(lvalue)
            calculator.senkouHigh.addValue(kvalue)
            calculator.senkouLow.addValue(lvalue)
            // calculator.tenkan comes from the kijunPeriod windows and calculator.kijun from the
            // tenkanPeriod windows; they are written to slots 1 and 0, so slot 0 ends up with the
            // tenkanPeriod midpoint. Example: a window high of 110 and low of 90 give 100.
            calculator.tenkan = (calculator.kijunHigh.highest + calculator.kijunLow.lowest) * 0.5
            calculator.kijun = (calculator.tenkanHigh.highest + calculator.tenkanLow.lowest) * 0.5
            // Span A averages the two midpoints, so 100 and 104 give 102.
            calculator.senkouSpanA = (calculator.tenkan + calculator.kijun) * 0.5
            calculator.senkouSpanB =
                (calculator.senkouHigh.highest + calculator.senkouLow.lowest) * 0.5
            calculator.chikouSpan = value
        }
        point.setValue(1, calculator.tenkan)
        point.setValue(0, calculator.kijun)
        point.setValue(2, calculator.senkouSpanA)
        point.setValue(3, calculator.senkouSpanB)
        point.setValue(4, calculator.chikouSpan)
        return point
    }

    override fun calcPoints(dataSet: DataSet, calcPoints: DataSet?, startIndex: Int) {
        super.calcPoints(dataSet, calcPoints, startIndex)
        if (null != calcPoints) {
            val calcConfig = calcConfig as? CalcConfig ?: return
            // The chikou span is moved back and the senkou spans forward by this offset
            val chikouOffset = calcConfig.kijunPeriod - 1
            // Ascending order reads each source point's slot 4 before a later iteration overwrites
            // that slot. With offset 25, the value at 30 moves to 5 and 30 is left NaN until its
            // own iteration fills it. A missing or non-IkhPoint source writes NaN.
            for (index in 0 until startIndex) {
                var chikou: Double = Double.NaN
                (calcPoints.getPoint(index + chikouOffset) as? IkhPoint)?.let {
                    chikou = it.valueAt(4)
                    it.setValue(4, Double.NaN)
                }
                (calcPoints.getPoint(index) as? IkhPoint)?.setValue(4, chikou)
            }
            // Descending order means each target, which has the higher index and was already
            // visited, has given up its own spans before it receives new ones. With offset 25,
            // slots 2 and 3 move from 5 to 30 and become NaN at 5.
            for (index in startIndex - 1 downTo 0) {
                var sa: Double = Double.NaN
                var sb: Double = Double.NaN
                (calcPoints.getPoint(index) as? IkhPoint)?.let {
                    sa = it.valueAt(2)
                    sb = it.valueAt(3)
                    it.setValue(2, Double.NaN)
                    it.setValue(3, Double.NaN)
                }
                // A missing target becomes a fresh point with its other slots NaN. It is stored
                // only when its position lies inside the set; otherwise the spans written to it
                // are dropped.
                val target = calcPoints.getPoint(index + chikouOffset) ?: IkhPoint().apply {
                    setValue(1, Double.NaN)
                    setValue(0, Double.NaN)
                    setValue(4, Double.NaN)
                }.also {
                    if (index + chikouOffset < calcPoints.size) {
                        calcPoints.setPoint(it, index + chikouOffset)
                    }
                }
                (target as? IkhPoint)?.let {
                    it.setValue(2, sa)
                    it.setValue(3, sb)
                }
            }
        }
    }

    override fun resetCalc() {
        val calcConfig = calcConfig as CalcConfig
        // Clearing every window and output makes points before the first valid input come out NaN.
        ikhCalc.apply {
            tenkanHigh.resetWithPeriod(calcConfig.tenkanPeriod)
            tenkanLow.resetWithPeriod(calcConfig.tenkanPeriod)
            kijunHigh.resetWithPeriod(calcConfig.kijunPeriod)
            kijunLow.resetWithPeriod(calcConfig.kijunPeriod)
            senkouHigh.resetWithPeriod(calcConfig.senkouPeriod)
            senkouLow.resetWithPeriod(calcConfig.senkouPeriod)

            tenkan = Double.NaN
            kijun = Double.NaN
            senkouSpanA = Double.NaN
            senkouSpanB = Double.NaN
            chikouSpan = Double.NaN
        }
    }

    /**
     * A requestedIndex of zero or more reads just that point. A negative one starts at the last
     * point and walks back to the nearest non-NaN value, stopping at index 0; for example, with
     * totalCount 100 and NaN at 99 and 98, it returns the value at 97. A missing point keeps the
     * previous result.
     */
    private fun getValueAt(drawContext: DrawContext, indexValue: Int): Double {
        var index = drawContext.requestedIndex
        var valueAt = Double.NaN
        var scanning = if (index < 0) {
            index = drawContext.totalCount - 1
            false
        } else
            true
        valueAt = dataSet.getPoint(index)?.valueAt(indexValue) ?: valueAt
        while (!scanning && index > 0 && valueAt.isNaN()) {
            -- index
            valueAt = dataSet.getPoint(index)?.valueAt(indexValue) ?: valueAt
        }

        return valueAt
    }
    /**
     * Like the other two getters, it casts plotConfigs on every access and throws if the type is
     * wrong or the field was never set.
     */
    private val tenkanConfig: LinePlotter.Config
        get() = (plotConfigs as PlotConfigs).tenkanConfig
    private val kijunConfig: LinePlotter.Config
        get() = (plotConfigs as PlotConfigs).kijunConfig
    private val cloudConfig: Band2Plotter.Config
        get() = (plotConfigs as PlotConfigs).cloudConfig
}
