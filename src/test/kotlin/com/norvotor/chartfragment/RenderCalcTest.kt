/*
 * Builds a DataSource of synthetic bars by running SeriesTask directly, then runs render
 * calculations on it synchronously, with no view involved. One test checks that every registered
 * render key gives a defined last point over 400 bars. The other overrides the calculation configs
 * with short periods and compares the outputs with values worked out by hand.
 */
package com.norvotor.chartfragment

import com.norvotor.chartfragment.configs.ChartConfig
import com.norvotor.chartfragment.configs.ConfigProvider
import com.norvotor.chartfragment.configs.RenderCalcConfigMap
import com.norvotor.chartfragment.configs.RenderPlotDarkConfigsMap
import com.norvotor.chartfragment.configs.RenderPlotLightConfigsMap
import com.norvotor.chartfragment.data.DataSet
import com.norvotor.chartfragment.data.DataSource
import com.norvotor.chartfragment.data.Point5Values
import com.norvotor.chartfragment.render.EmaRender
import com.norvotor.chartfragment.render.MacdRender
import com.norvotor.chartfragment.render.Render
import com.norvotor.chartfragment.render.RsiRender
import com.norvotor.chartfragment.render.SmaRender
import com.norvotor.chartfragment.render.StocRender
import com.norvotor.chartfragment.types.Instrument
import com.norvotor.chartfragment.types.Period
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tasks.SeriesTask
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RenderCalcTest {
    private val light = RenderPlotLightConfigsMap()
    private val dark = RenderPlotDarkConfigsMap()
    private val calcs = RenderCalcConfigMap()
    /**
     * Tests change calcs.configMap before calling calc, and the renders read their periods through
     * this provider.
     */
    private val configs = ConfigProvider(ChartConfig(), light, dark, calcs)

    /** A series in the chart's data source, one bar a second: close, volume, open, high, low. */
    private fun source(bars: List<DoubleArray>) = DataSource(ChartFragment()).apply {
        period = Period.TICK
        changeInstrument(Instrument("HeartRate"), Period.TICK)
        // Each array gives close, high and low; slot 1 is a rising volume 10 + i, slot 2 repeats
        // the close as the open, and bar i is dated i seconds after the epoch.
        bars.forEachIndexed { i, (c, h, l) ->
            val p = Point5Values().apply { setValue(0, c); setValue(1, 10.0 + i); setValue(2, c); setValue(3, h); setValue(4, l) }
            SeriesTask(11, this, ChartFragmentCore.Point2ValuesWithDate(Date(i * 1000L), p)).run()
        }
    }

    /**
     * Creates the render by key, wires in config and data, computes on the calling thread and
     * returns the calculated data set.
     */
    private fun calc(key: String, source: DataSource): DataSet = Render.create(key).run {
        configProvider = configs
        dataProvider = source.getProvider(0)
        calculate()
        calcDataSet
    }

    @Test
    fun everyRegisteredRenderComputesFromADataSet() {
        val keys = light.configMap.keys + dark.configMap.keys + calcs.configMap.keys
        // A key found in several maps counts once, since the union is a set.
        assertEquals(40, keys.size)
        // 400 bars, a sine swing around 70 plus i % 3, with high and low 2 away: long enough for
        // every warm-up, so bar 399 must be defined.
        val source = source((0 until 400).map { i -> (70.0 + 10 * Math.sin(i / 7.0) + i % 3).let { doubleArrayOf(it, it + 2, it - 2) } })
        for (key in keys) {
            val last = calc(key, source).getPoint(399)
            assertTrue(key, last != null && !last.primaryValue().isNaN())
        }
    }

    @Test
    fun indicatorsMatchValuesWorkedOutByHand() {
        calcs.configMap["Sma"] = SmaRender.CalcConfig(3)
        calcs.configMap["Ema"] = EmaRender.CalcConfig(3)
        calcs.configMap["Rsi"] = RsiRender.CalcConfig(3).apply { wilder = true }
        calcs.configMap["Macd"] = MacdRender.CalcConfig().apply { fastPeriod = 2; slowPeriod = 3; signalPeriod = 2 }
        calcs.configMap["StocFast"] = StocRender.CalcConfig(3, 2, 1, false)
        // closes 10 11 13 12 15 14 9, each bar one above and below its close
        val source = source(listOf(10.0, 11.0, 13.0, 12.0, 15.0, 14.0, 9.0).map { doubleArrayOf(it, it + 1, it - 1) })
        fun values(key: String, slot: Int, range: IntRange) = calc(key, source).let { out -> range.map { out.getPoint(it)!!.valueAt(slot) } }
        fun check(expected: List<Double>, actual: List<Double>) =
            assertArrayEquals(actual.toString(), expected.toDoubleArray(), actual.toDoubleArray(), 1e-6)
        val nan = Double.NaN
        // SMA(3) starts at bar 2 with (10 + 11 + 13) / 3 = 34 / 3, then (11 + 13 + 12) / 3 = 12.
        check(listOf(nan, nan, 34 / 3.0, 12.0, 40 / 3.0, 41 / 3.0), values("Sma", 0, 0..5))
        // seeded with the first close, alpha 2/(3+1)
        check(listOf(nan, nan, 11.75, 11.875, 13.4375, 13.71875), values("Ema", 0, 0..5))
        // Wilder: gains 1,2,0 losses 0,0,1 average 1 and 1/3, then (avg*2 + new)/3
        check(listOf(nan, nan, nan, 75.0, 100 - 100 / 8.5, 100 - 1300 / 43.0), values("Rsi", 0, 0..5))
        // EMA(2) - EMA(3) of the closes, trigger EMA(2) of that
        check(listOf(0.0, 1 / 6.0, 17 / 36.0, 43 / 216.0), values("Macd", 0, 0..3))
        // The signal line, alpha 2/3 and seeded at 0, gives 2/3 · 1/6 = 1/9, then 2/3 · 17/36 +
        // 1/3 · 1/9 = 19/54.
        check(listOf(0.0, 1 / 9.0, 19 / 54.0, 0.25), values("Macd", 1, 0..3))
        // %K over 3 bars: (13-9)/(14-9), (12-10)/(14-10), (15-11)/(16-11), (14-11)/(16-11); %D their 2-bar mean
        check(listOf(80.0, 50.0, 80.0, 60.0), values("StocFast", 0, 2..5))
        // %D needs two %K values: (80 + 50) / 2 = 65 at bar 3 and (80 + 60) / 2 = 70 at bar 5.
        check(listOf(nan, 65.0, 65.0, 70.0), values("StocFast", 1, 2..5))
        // uptrend from low 10, af 0.02 + 0.02 per new high; at 9 it turns down from the high 16
        check(listOf(nan, 10.0, 10.16, 10.3136, 10.654784, 10.97549696, 15.84), values("Psar", 0, 0..6))
    }
}
