/*
 * Computes a rank correlation index over a sliding window held in calc. Once the window is full,
 * each point ranks the buffered values by age and by size, averaging tied sizes, and applies the
 * rank correlation formula scaled to -100..100. Until then the output is NaN. resetCalc passes the
 * configured period to calc.resetRanks.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.calc.RciCalc
import com.norvotor.chartfragment.data.Point
import com.norvotor.chartfragment.types.DrawContext
import text.ComposeGroupHelper
import kotlin.math.pow

class RciRender(name: String) : OneLineOscRender(name, -1) {
    class CalcConfig : Render.CalcConfig() {
        var period = 0
    }

    /**
     * ranks starts empty. calcPoint indexes it up to calc.period once the window is full, so it
     * must reach that length first.
     */
    val calc: RciCalc = RciCalc(1).apply {
        ranks = emptyArray()
    }

    override fun getLegendChunks(
        drawContext: DrawContext,
        highlight: Boolean
    ): Array<LegendChunk> {
        val calcConfig: CalcConfig
        val config = this.calcConfig

        if (config is CalcConfig) {
            calcConfig = config
        } else {
            return emptyArray()
        }

        val point = getPoint(drawContext)

        val oscPoint = point as? OneLineOscPoint
        val decimalDigits = 2

        return arrayOf(
            LegendChunk(
                ComposeGroupHelper.formatValue(
                    oscPoint?.value,
                    decimalDigits,
                    StringBuilder("RCI(").append(
                        calcConfig.period
                    ).append("):")
                ),
                lineConfig.style.color
            )
        )
    }

    override fun calcPoint(point: Point, outPoint: Point, adapter: Render.Adapter): Point {
        var result = Double.NaN

        val output = outPoint as OneLineOscPoint

        val value = Render.Adapter.extractValue(point)

        calc.addValue(value)
        if (calc.isFull) {
            // newest value gets rank 1 by time
            for (i in 0 until calc.period) {
                // Walks the circular buffer from head. With period 5 and head 3, buffer slots 3,
                // 4, 0, 1, 2 get time ranks 5, 4, 3, 2, 1.
                calc.ranks[i].value = calc.buffer[(calc.head + i) % calc.period]
                calc.ranks[i].rank = calc.period - i
            }
            // The tie pass below relies on the sort leaving equal values next to each other.
            calc.ranks.sort()

            // runValue starts as NaN, which equals nothing, so the first sorted value always opens a
            // new run.
            var runValue = result
            var runLength = 0

            for (i in 0 until calc.period) {
                // Each entry first takes its 1-based sorted position as its value rank.
                calc.ranks[i].rci = (i + 1).toDouble()
                if (runValue == calc.ranks[i].value) {
                    runLength++
                    // at the end of a run of equal values, give each the average rank
                    if (runLength > 1 && (i + 1 == calc.period || runValue != calc.ranks[i + 1].value)) {
                        var pos = i - runLength + 1
                        // count is the exclusive end index of the run.
                        val count = pos + runLength
                        val rank = (calc.ranks[pos].rci + calc.ranks[count - 1].rci) * 0.5
                        while (pos < count) {
                            calc.ranks[pos].rci = rank
                            pos++
                        }
                    }
                } else {
                    runValue = calc.ranks[i].value
                    runLength = 1
                }
            }
            var sum = 0.0
            for (i in 0 until calc.period) {
                sum += (calc.ranks[i].rank - calc.ranks[i].rci).pow(2.0)
            }
            // With n = period: 100 × (1 − 6Σd² / (n(n² − 1))). Matching ranks give 100. For n = 5
            // with fully reversed ranks, Σd² = 40, so 100 × (1 − 240 / 120) = −100.
            result =
                100 * (1 - 6 * sum / ((calc.period * calc.period - 1.0) * calc.period))
        }

        output.value = result
        return output
    }

    override fun resetCalc() {
        val period: Int
        val config = calcConfig

        if (config is CalcConfig) {
            period = config.period
        } else {
            // Without a CalcConfig the window is left as it was.
            return
        }

        calc.resetRanks(period)
    }
}
