/*
 * Computes +DI, -DI, DX and ADX bar by bar from running smoothed sums. Each update compares the
 * new bar with the stored previous one, keeps its results in fields, and passes adx, plusDi,
 * minusDi and dx to the callback. reset must be given a period of at least 1; it clears the
 * previous-bar values, so the next valid bar only primes them.
 */
package com.norvotor.chartfragment.calc

import kotlin.math.abs
import kotlin.math.max

open class DmiCalc {
    var smoothedPlusDm = 0.0
    var smoothedMinusDm = 0.0
    var smoothedTr = 0.0

    var adx = 0.0
    var plusDi = 0.0
    var minusDi = 0.0

    var prevHigh = Double.NaN
    var prevLow = Double.NaN
    var prevClose = Double.NaN
    var dx = Double.NaN

    val plusDmSma = SmaCalc(1)
    val minusDmSma = SmaCalc(1)
    val trSma = SmaCalc(1)
    val adxSma: XmaCalc = SmaCalc(1)
    var period = 1
    fun update(high: Double, low: Double, close: Double, callback: ((Double, Double, Double, Double) -> Unit)?): Double {
        // Any NaN input skips the whole step, and the callback still gets the last stored values.
        if (!(high + low + close).isNaN()) {
            // The first valid bar after construction or reset only stores the previous values.
            if (prevClose.isNaN().not()) {
                var plusDm = high - prevHigh // 今回の高値 - 前回の高値
                var minusDm = prevLow - low  // 前回の安値 - 今回の安値

                // Only the larger directional move counts: high up 2 and low up 1 give plusDm 2
                // and minusDm -1, so minusDm becomes 0. Equal moves, or both negative, zero both.
                if (plusDm < 0 && minusDm < 0 || plusDm == minusDm) {
                    plusDm = 0.0
                    minusDm = 0.0
                } else if (plusDm > minusDm) {
                    minusDm = 0.0
                } else if (plusDm < minusDm) {
                    plusDm = 0.0
                }
                // True range reaches out to the previous close, so high 12, low 10 and previous
                // close 8 give 4.
                val trueRange = max(high - low, max(high - prevClose, prevClose - low))

                // Each sum drops 1/period of itself and adds the new value: with period 14, a sum
                // of 140 and a new value of 7, the result is 137. The DI ratios cancel this common
                // scale.
                smoothedPlusDm = plusDm - (smoothedPlusDm / period.toDouble()) + smoothedPlusDm
                smoothedMinusDm = minusDm - (smoothedMinusDm / period.toDouble()) + smoothedMinusDm
                smoothedTr = trueRange - (smoothedTr / period.toDouble()) + smoothedTr

                // +D & -D (directional indicators)
                plusDi = 100 * smoothedPlusDm / smoothedTr
                // A zero smoothedTr gives NaN or Infinity here, and either becomes 100.
                if (plusDi.isInfinite() || plusDi.isNaN()) {
                    plusDi = 100.0
                }
                minusDi = 100 * smoothedMinusDm / smoothedTr
                if (minusDi.isInfinite() || minusDi.isNaN()) {
                    minusDi = 100.0
                }

                // DX is the gap between the DIs over their sum, so +DI 30 and -DI 10 give 50. ADX
                // then moves 1/period toward DX, starting from 0.0: with period 14, adx 20 and dx
                // 34, (13*20+34)/14 = 21.
                dx = 100 * abs(plusDi - minusDi) / (plusDi + minusDi)
                // Both DIs at 0 give 0/0, so DX is set to 100.
                if (dx.isInfinite() || dx.isNaN()) {
                    dx = 100.0
                }
                // ADX (MA of DX)
                adx = ((period - 1) * adx + dx) / period.toDouble()
            }
            prevHigh = high
            prevLow = low
            prevClose = close
        }
        val adx = adx
        callback?.invoke(adx, plusDi, minusDi, dx)
        return adx
    }

    fun reset(period: Int) {
        // The period is checked before any field changes, so a bad value throws and leaves the
        // state as it was.
        if (period < 1) {
            throw IllegalArgumentException("DMICalc: invalid period")
        }
        prevHigh = Double.NaN
        prevLow = Double.NaN
        prevClose = Double.NaN
        dx = Double.NaN
        this.period = period

        smoothedPlusDm = 0.0
        smoothedMinusDm = 0.0
        smoothedTr = 0.0
        adx = 0.0
        // After reset, callbacks made before the second valid bar report NaN for both DIs and dx,
        // with adx at 0.0.
        plusDi = Double.NaN
        minusDi = Double.NaN
        plusDmSma.resetWithPeriod(1)
        minusDmSma.resetWithPeriod(1)
        trSma.resetWithPeriod(1)
        adxSma.reset(1)
    }

}
