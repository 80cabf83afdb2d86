/*
 * Draws up to six performance lines, each the percent change of a series from a common starting
 * bar, together with a horizontal-line layer. prepare finds the first bar dated on or after
 * startDate and stores it as the chart's firstIndex. It then wraps each series in a
 * PerfDataSetAdapter starting at that bar and prepares one LinePlotter per series. draw uses the
 * same plotters and configs. Series 0 is the input data set, while other series are fetched once
 * from the raw data source and cached in dataSets. The legend reads values through the adapters
 * built by the last prepare, so prepare must run before getLegendChunks.
 */
package com.norvotor.chartfragment.render

import android.graphics.Color
import com.norvotor.chartfragment.Dict
import com.norvotor.chartfragment.configs.StylePair
import com.norvotor.chartfragment.data.DataSet
import com.norvotor.chartfragment.data.NullDataSet
import com.norvotor.chartfragment.data.Point1Value
import com.norvotor.chartfragment.data.RawDataProvider
import com.norvotor.chartfragment.plotter.HLinePlotter
import com.norvotor.chartfragment.plotter.LinePlotter
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext
import text.TextBuilders
import java.util.Date

class PerfChartRender(name: String) : RenderWithThread(name) {
    open class PlotConfigs : Render.PlotConfigs() {
        val defaultColor = Color.GRAY
        val hLineConfig = HLinePlotter.Config(StylePair(Color.RED, 3), arrayOf(0f))
        val firstLineConfig = LinePlotter.Config()
        val secondLineConfig = LinePlotter.Config()
        val thirdLineConfig = LinePlotter.Config()
        val fourthLineConfig = LinePlotter.Config()
        val fifthLineConfig = LinePlotter.Config()
        val sixthLineConfig = LinePlotter.Config()
        val fallbackLineConfig = LinePlotter.Config()

        /**
         * Series 0 to 5 have their own configs, and any other index shares fallbackLineConfig.
         */
        fun getLineConfig(index: Int) = when (index) {
            0 -> firstLineConfig
            1 -> secondLineConfig
            2 -> thirdLineConfig
            3 -> fourthLineConfig
            4 -> fifthLineConfig
            5 -> sixthLineConfig
            else -> fallbackLineConfig
        }
    }

    /**
     * When the stored configs are of another type, each access returns a new default instance, so
     * changes made to it are not kept.
     */
    override val plotConfigs: PlotConfigs get() = super.plotConfigs as? PlotConfigs ?: PlotConfigs()

    val hLinePlotter = HLinePlotter()
    val linePlotters = Array(6) { LinePlotter(false) }

    override val type = Type.Chart
    val decimals = 2
    val startDate = Date(118, 0, 1)

    val seriesCount = 6
    /**
     * Slot 0 is never filled, because series 0 reads inputDataSet directly. Slots 1 to 5 cache
     * fetched data sets.
     */
    val dataSets = Array<DataSet>(6) { NullDataSet.EMPTY }
    val seriesIndices = arrayOf(0, 1, 2, 3, 4, 5)
    /**
     * All six slots start as one shared placeholder adapter, and prepare replaces each slot with
     * its own adapter.
     */
    val adapters = PerfDataSetAdapter(0, NullDataSet.EMPTY).let { adapter -> Array(6) { adapter } }

    final override fun prepare(prepContext: PrepContext) {
        // Only a RawDataSet gets a search. Any other data set, or an empty one, starts at index 0.
        val xMinIndex = (dataProvider?.getDataSet() as? RawDataProvider.RawDataSet)?.let whole@{ rawDataSet ->
            val size = rawDataSet.size
            if (size == 0) return@whole 0
            // Returns the bar's time minus startDate's time in milliseconds, which is negative
            // before startDate. It returns Long.MAX_VALUE when there is no agent, time series,
            // point or date, or when the time is zero. An agent without a period throws
            // IllegalStateException.
            val rangeCheck = fun(index: Int): Long {
                val provider = rawDataSet.provider
                val dataSource = provider.dataSource
                val agent = dataSource.agents[provider.index]
                val timeSeries = if (agent == null) null else
                    dataSource.getTimeSeries(agent.period ?: throw IllegalStateException(
                        "Period is not set"))
                val multiPoint = timeSeries?.getMultiPoint(index)
                val time = multiPoint?.date?.time ?: 0L
                return if (0L == time) Long.MAX_VALUE else time - startDate.time
            }
            // Binary search for the first bar dated on or after startDate
            var low = 0
            var high = size - 1
            // Example with 8 bars and bar 5 exactly on startDate: middle 3 is earlier, so low
            // becomes 4; middle 5 matches, so low is 5. If every bar is earlier, the search ends
            // on the last bar.
            while (low < high) {
                val middle = (high - low) / 2 + low
                val diff = rangeCheck(middle)
                // One undated bar aborts the search, and low -1 selects the linear scan below.
                if (diff == Long.MAX_VALUE) {
                    low = -1
                    break
                }
                if (diff < 0L) {
                    low = middle + 1
                    continue
                }
                if (diff <= 0L) {
                    low = middle
                    break
                }
                high = middle
            }
            // An undated bar stops the search; scan linearly instead
            if (low < 0) run scan@{
                for (index in 0 until size) {
                    val provider = rawDataSet.provider
                    val dataSource = provider.dataSource
                    val agent = dataSource.agents[provider.index]
                    val timeSeries = if (agent == null) null else
                        dataSource.getTimeSeries(agent.period ?: throw IllegalStateException(
                            "Period is not set"))
                    val multiPoint = timeSeries?.getMultiPoint(index)
                    val date = multiPoint?.date
                    // The first bar not before startDate wins. If no bar qualifies, low falls back
                    // to 0.
                    if (date != null && !date.before(startDate)) {
                        low = index
                        return@scan
                    }
                }
                low = 0
            }
            low
        } ?: 0

        // The same index also becomes every adapter's base bar below.
        configProvider?.chartConfig?.firstIndex = xMinIndex
        hLinePlotter.prepare(prepContext, (plotConfigs as PlotConfigs).hLineConfig)
        for (index in 0 until seriesCount) {
            val sourceIndex = seriesIndices[index]
            var dataSet: DataSet = NullDataSet.EMPTY
            // An out-of-range source index plots NullDataSet.EMPTY.
            if (0 <= sourceIndex && sourceIndex < dataSets.size) {
                if (sourceIndex == 0) dataSet = inputDataSet
                else {
                    // A fetch happens only while the cache holds EMPTY. If the provider or its
                    // data set is missing, EMPTY is stored again and the fetch repeats on the next
                    // prepare.
                    if (NullDataSet.EMPTY == dataSets[sourceIndex]) {
                        (dataProvider as? RawDataProvider)?.dataSource?.getProvider(sourceIndex)?.
                            getDataSet()?.let { dataSet = it }
                        dataSets[sourceIndex] = dataSet
                    }
                    dataSet = dataSets[sourceIndex]
                }
            }
            // Each prepare builds a new adapter, so the base value is recomputed from the new
            // start index.
            val adapter = PerfDataSetAdapter(xMinIndex, dataSet)
            adapters[index] = adapter
            // Each plotter prepares against its own adapter.
            prepContext.dataSet = adapter
            linePlotters[index].prepare(prepContext,
                plotConfigs.getLineConfig(index))
        }

        prepContext.minMax.decimals = 2
    }

    final override fun draw(drawContext: DrawContext) {
        hLinePlotter.draw(drawContext, (plotConfigs as PlotConfigs).hLineConfig)
        for (index in 0 until seriesCount) {
            linePlotters[index].draw(drawContext,
                plotConfigs.getLineConfig(index))
        }
    }

    override fun getLegendChunks(drawContext: DrawContext,
                           detailed: Boolean): Array<LegendChunk> {
        val chunks = arrayListOf<LegendChunk>()
        (0 .. seriesCount).forEach { index ->
            val rangeIndex = index - 1
            val wholeCursor = drawContext.lastIndex
            val hasDrawn = 0 <= drawContext.visibleCount
            val labelText = if (rangeIndex == -1) {
                // The year appears only when it differs from the current year. Date.year counts
                // from 1900 and Date.month from 0, hence the + 1900 and + 1.
                val yearText = if (Date().year == startDate.year) "" else
                    "${startDate.year + 1900}/"
                "PERF(" + TextBuilders.startWith(yearText).append(startDate.month + 1)
                    .append('/').append(startDate.date).toString() + ")"
            } else {
                val provider = (dataProvider as? RawDataProvider)?.dataSource?.
                getProvider(rangeIndex)
                val agent = provider?.let { it.dataSource.agents[it.index] }
                val rangeLabel = agent?.instrument?.symbol ?: ""
                // A series without an instrument symbol gets no chunk.
                if (rangeLabel.isEmpty()) "" else {
                    var value = (adapters[rangeIndex].getPoint(wholeCursor) as Point1Value?)?.value
                        ?: Double.NaN
                    // With no value at the cursor and a negative visibleCount, index -1 asks the
                    // adapter for the latest valued point.
                    if (value.isNaN() && !hasDrawn)
                        value = (adapters[rangeIndex].getPoint(-1) as Point1Value?)?.value
                            ?: Double.NaN
                    val text =
                        if (value.isNaN()) Dict.empty()
                        else String.format("%+,." + (if (decimals < 0) 0 else decimals) + "f", value)
                    "${rangeLabel.substringBefore("!")}: $text%"
                }
            }
            if (labelText.isEmpty()) return@forEach
            chunks.add(LegendChunk(labelText, if (rangeIndex == -1) plotConfigs.defaultColor else
                plotConfigs.getLineConfig(rangeIndex).run { style.color }))
        }
        return chunks.toTypedArray()
    }
}
