package com.norvotor.chartfragment.render

import android.graphics.Color
import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.configs.ConfigProvider
import com.norvotor.chartfragment.configs.RenderPlotConfigsMap
import com.norvotor.chartfragment.data.AbsDataProvider
import com.norvotor.chartfragment.data.DataProvider
import com.norvotor.chartfragment.data.DataSet
import com.norvotor.chartfragment.data.NullDataSet
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.formatFixed
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.MinMax
import com.norvotor.chartfragment.types.PrepContext
import java.lang.ref.WeakReference

/**
 * Base of every render. A render is registered under modelKey: its plot config comes from the light
 * or dark plot config map, its calc config from the calc config map. prepare extends the sub chart's
 * value range and builds geometry, draw paints it.
 */
abstract class Render(val modelKey: String) : DataProvider.Subscriber {

    enum class Type { Chart, Indicator, Oscillator }

    abstract val type: Type

    var configProvider: ConfigProvider? = null

    /** Setting a provider subscribes this render to its events. */
    var dataProvider: DataProvider? = null
        set(value) {
            field = value
            (value as? AbsDataProvider)?.subscribers?.add(WeakReference(this))
        }

    /** Set when the input changed, cleared once the calculation has run. */
    var needsCalc = true

    /** Own value range of a non-first render in a lower sub chart, null otherwise. */
    var minMax: MinMax? = null

    /** Input of the calculation: the provider's data set. */
    val inputDataSet: DataSet get() = dataProvider?.getDataSet() ?: NullDataSet.EMPTY

    /** Data the render draws and reads its legend values from. */
    protected open val outputDataSet: DataSet get() = NullDataSet.EMPTY

    /** The plot config of modelKey in the map of the current theme. */
    open val plotConfigs: PlotConfigs?
        get() = (configProvider?.configs?.get(if (Dict.isDarkTheme) 1 else 0) as? RenderPlotConfigsMap)
            ?.getConfig(modelKey)

    abstract fun prepare(prepContext: PrepContext)

    abstract fun draw(drawContext: DrawContext)

    override fun handleEvent(event: DataProvider.Event) {
    }

    /** The newest input point changed, so the output has to be calculated again. */
    open fun updateLast(point: Any?) {
        needsCalc = true
    }

    /** Number of points the output reaches past the last input point. */
    open fun getLookback(): Int = 0

    /** Legend of this render at drawContext.lastIndex; compact asks for the short form. */
    open fun getLegendChunks(drawContext: DrawContext, compact: Boolean): Array<LegendChunk> =
        arrayOf(LegendChunk(getValueText(compact, drawContext.lastIndex, drawContext.minMax.decimals), getLineColor()))

    open fun getLineColor(): Int = configProvider?.chartConfig?.theme?.textColor ?: Color.GRAY

    open fun getValueText(compact: Boolean, index: Int, count: Int): String = getValueTextAt(index, count)

    /** The main value of the output point at index with count decimals. */
    open fun getValueTextAt(index: Int, count: Int): String =
        formatFixed(count, outputDataSet.getPoint(index)?.primaryValue())

    open fun getPlaceholderLegend(compact: Boolean, radix: Int, minMask: Int): String = Dict.empty()

    abstract class PlotConfigs

    open class CalcConfig(adapter: Adapter? = null) {
        val adapter: Adapter = adapter ?: Adapter()
    }

    /** Reads the input value a calculation works on. */
    open class Adapter {
        open fun sourceValue(point: Point?): Double = extractValue(point)

        companion object {
            /** The primary value of the point, NaN without a point. */
            fun extractValue(point: Point?): Double = point?.primaryValue() ?: Double.NaN
        }
    }

    open class LegendChunk(val text: String, val color: Int)

    /** Marks the end of a legend row. */
    class EmptyLegendChunk : LegendChunk("", 0) {
        companion object {
            val EMPTY = EmptyLegendChunk()
        }
    }

    companion object {
        /**
         * Creates the render registered under modelKey. The two numbers are accepted as callers
         * pass them and select nothing.
         */
        fun create(modelKey: String, first: Int = 0, second: Int = 0): RenderWithThread = when (modelKey) {
            "LineChart" -> LineChartRender(modelKey)
            "HRLineChart" -> HRLineChartRender(modelKey)
            "BreathCycle" -> BreathCycleRender(modelKey)
            "CandleChart" -> CandleChartRender(modelKey, false)
            "AveCandleChart" -> AveCandleChartRender(modelKey, true)
            "BarChart" -> BarChartRender(modelKey)
            "PerfChart" -> PerfChartRender(modelKey)
            "ForestChart" -> ForestRender(modelKey)
            "Pvp" -> PvpRender(modelKey)
            "Sma" -> SmaRender(modelKey)
            "Ema" -> EmaRender(modelKey)
            "Wma" -> WmaRender(modelKey)
            "Dsma" -> DsmaRender(modelKey)
            "Msma" -> MsmaRender(modelKey)
            "Bbd" -> BbdRender(modelKey)
            "Env" -> EnvRender(modelKey)
            "Ikh" -> IkhRender(modelKey)
            "Kch" -> KchRender(modelKey)
            "Psar" -> PsarRender(modelKey)
            "Rsi" -> RsiRender(modelKey)
            "StocFast", "StocSlow" -> StocRender(modelKey)
            "Macd" -> MacdRender(modelKey)
            "Adx" -> AdxRender(modelKey)
            "Dmi" -> DmiRender(modelKey)
            "Kri" -> KriRender(modelKey, false)
            "KriStMa" -> KriRender(modelKey, true)
            "Pcr" -> PcrRender(modelKey)
            "Psl" -> PslRender(modelKey)
            "TdRei" -> TdReiRender(modelKey)
            "Vola" -> VolaRender(modelKey)
            "Cpi" -> CpiRender(modelKey)
            "AroonOsc" -> AroonOscRender(modelKey)
            "Aroon" -> AroonRender(modelKey)
            "Rci" -> RciRender(modelKey)
            "Uos" -> UosRender(modelKey)
            "Mom" -> MomRender(modelKey)
            "Roc" -> RocRender(modelKey)
            "Atr" -> AtrRender(modelKey)
            "StdDev" -> StdDevRender(modelKey)
            else -> throw IllegalArgumentException("Unknown render $modelKey")
        }
    }
}
