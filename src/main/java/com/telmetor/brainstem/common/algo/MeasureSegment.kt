package com.telmetor.brainstem.common.algo

import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * A window of a heart-rate series (epoch ms -> [hr, rr1, rr2, ...], RR in ms) and the HRV metrics
 * measured on it. The window is the entries startIndex until startIndex + count; count -1 takes
 * every entry from startIndex on. deviceName is the (name, id) pair of the sensor.
 */
open class MeasureSegment(
    val type: Int = 0,
    val series: OrderedDictionaryT<Long, ShortArray>?,
    val startTime: Long,
    deviceName: Pair<String, String>?,
    val startIndex: Int = 0,
    val ignorePostureChange: Boolean = false,
    count: Int = -1,
    val flags: Int = 0,
) {
    val deviceName: String = deviceName?.first ?: ""
    val deviceId: String = deviceName?.second ?: ""
    val count: Int = if (count < 0) maxOf(0, (series?.keys?.size ?: 0) - startIndex) else count

    /** Keys of the window, oldest first. */
    val timestamps: List<Long>
        get() {
            val keys = series?.keys ?: return emptyList()
            val from = startIndex.coerceIn(0, keys.size)
            return keys.subList(from, minOf(keys.size, from + count))
        }

    var averageHr = Double.NaN
    var avnn = Double.NaN
    var sdnn = Double.NaN
    var rmssd = Double.NaN
    var pnn50 = Double.NaN
    var nn50 = -1
    /** Cardiovascular variability: the VLF share of the total power, percent. */
    var cvv = Double.NaN
    /** Total spectral power (VLF + LF + HF), k·ms². */
    var ftp = Double.NaN
    var vlf = Double.NaN
    var lfPower = Double.NaN
    var hf = Double.NaN
    /** LF and HF in normalised units (percent of LF + HF), and their ratio. */
    var plf = Double.NaN
    var phf = Double.NaN
    var rlfhf = Double.NaN
    /** Share of the RR intervals that passed the artefact filter, percent. */
    var sfPercent = Double.NaN
    var validRRCount = 0

    var durationDetail = ""
    var rrCountDetail = ""
    var message = ""

    fun durationMinutes(): Double {
        val keys = timestamps
        return if (keys.size < 2) 0.0 else (keys.last() - keys.first()) / 60_000.0
    }

    fun formattedDuration(): String = String.format(Locale.US, "%.1f", durationMinutes())

    /**
     * Time- and frequency-domain metrics; rate is the resampling rate (Hz) of the NN series,
     * duration the shortest window (seconds) accepted. True when every metric listed below is known.
     */
    fun measure(rate: Int, duration: Int): Boolean {
        val nn = measureTimeDomain()
        val seconds = durationMinutes() * 60
        if (seconds < duration) {
            durationDetail = "duration ${seconds.toInt()}s < ${duration}s"
            return false
        }
        measureFrequencyDomain(nn, rate)
        return listOf(averageHr, avnn, sdnn, rmssd, pnn50, cvv, lfPower, hf, ftp).none { it.isNaN() }
    }

    fun measureVital(rate: Int): Boolean {
        measureFrequencyDomain(measureTimeDomain(), rate)
        return listOf(averageHr, lfPower, rlfhf, plf, rmssd).none { it.isNaN() }
    }

    /**
     * Returns the accepted NN intervals as (beat time ms from the first beat, interval ms). An
     * interval is accepted inside 300..2000 ms and within 20% of the previous in-range one.
     */
    private fun measureTimeDomain(): List<Pair<Double, Double>> {
        val nn = ArrayList<Pair<Double, Double>>()
        var hrSum = 0.0
        var hrCount = 0
        var total = 0
        var time = 0.0
        var previous = 0.0
        val s = series
        if (s != null) {
            val end = minOf(s.keys.size, startIndex + count)
            for (i in startIndex until end) {
                val values = s.valueAt(i) ?: continue
                if (values.isNotEmpty() && values[0] > 0) {
                    hrSum += values[0]
                    hrCount++
                }
                for (j in 1 until values.size) {
                    val rr = values[j].toDouble()
                    if (rr <= 0) continue
                    total++
                    time += rr
                    if (rr < 300 || rr > 2000) continue
                    if (previous == 0.0 || abs(rr - previous) <= previous * 0.2) nn.add(Pair(time, rr))
                    previous = rr
                }
            }
        }
        validRRCount = nn.size
        sfPercent = if (total > 0) nn.size * 100.0 / total else Double.NaN
        if (nn.size < 2) {
            rrCountDetail = "too few RR intervals: ${nn.size}"
            averageHr = if (hrCount > 0) hrSum / hrCount else Double.NaN
            return nn
        }
        avnn = nn.sumOf { it.second } / nn.size
        averageHr = if (hrCount > 0) hrSum / hrCount else 60_000.0 / avnn
        sdnn = sqrt(nn.sumOf { (it.second - avnn) * (it.second - avnn) } / (nn.size - 1))
        val diffs = (1 until nn.size).map { nn[it].second - nn[it - 1].second }
        rmssd = sqrt(diffs.sumOf { it * it } / diffs.size)
        nn50 = diffs.count { abs(it) > 50 }
        pnn50 = nn50 * 100.0 / diffs.size
        return nn
    }

    /** Periodogram of the NN series resampled at rate Hz, Hann window, bands in ms². */
    private fun measureFrequencyDomain(nn: List<Pair<Double, Double>>, rate: Int) {
        if (nn.size < 2 || rate <= 0) return
        val t0 = nn.first().first
        val n = ((nn.last().first - t0) / 1000.0 * rate).toInt() + 1
        if (n < 16) return
        val samples = DoubleArray(n)
        var j = 0
        for (k in 0 until n) {
            val t = t0 + k * 1000.0 / rate
            while (j < nn.size - 2 && nn[j + 1].first < t) j++
            val (ta, va) = nn[j]
            val (tb, vb) = nn[j + 1]
            samples[k] = if (tb == ta) va else va + (vb - va) * ((t - ta) / (tb - ta)).coerceIn(0.0, 1.0)
        }
        val mean = samples.average()
        var m = 1
        while (m < n) m *= 2
        var windowPower = 0.0
        val input = Array(m) { FFT.Complex(0.0, 0.0) }
        for (k in 0 until n) {
            val w = 0.5 * (1 - cos(2 * PI * k / (n - 1)))
            windowPower += w * w
            input[k].re = (samples[k] - mean) * w
        }
        val spectrum = FFT.transform(input)
        val df = rate.toDouble() / m
        fun band(low: Double, high: Double): Double {
            var power = 0.0
            var bins = 0
            for (k in 1 until m / 2) {
                val f = k * df
                if (f >= low && f < high) {
                    val x = spectrum[k]
                    power += 2 * (x.re * x.re + x.im * x.im) / (rate * windowPower) * df
                    bins++
                }
            }
            return if (bins > 0) power else Double.NaN
        }
        vlf = band(0.0033, 0.04)
        lfPower = band(0.04, 0.15)
        hf = band(0.15, 0.4)
        ftp = (vlf + lfPower + hf) / 1000
        cvv = vlf * 100 / (vlf + lfPower + hf)
        plf = lfPower * 100 / (lfPower + hf)
        phf = hf * 100 / (lfPower + hf)
        rlfhf = lfPower / hf
    }

    companion object {
        /**
         * Windows of windowMs from the first key of the segment, each measured on its entries
         * plus marginMs on both sides; startTime of a chunk is the start of its window. Only whole
         * windows are made.
         */
        fun createWithMargins(segment: MeasureSegment, windowMs: Long, marginMs: Long): List<MeasureSegment> =
            windows(segment, windowMs, windowMs, marginMs).onEach { it.measure(4, 50) }

        /** Windows of lengthMs every slideMs from the first key of the segment, not measured. */
        fun chunk(segment: MeasureSegment, lengthMs: Long, slideMs: Long): List<MeasureSegment> =
            windows(segment, lengthMs, slideMs, 0L)

        private fun windows(segment: MeasureSegment, lengthMs: Long, slideMs: Long, marginMs: Long): List<MeasureSegment> {
            val keys = segment.timestamps
            val result = ArrayList<MeasureSegment>()
            if (keys.isEmpty() || lengthMs <= 0 || slideMs <= 0) return result
            val device = Pair(segment.deviceName, segment.deviceId)
            var start = keys.first()
            while (start + lengthMs <= keys.last()) {
                val from = keys.indexOfFirst { it >= start - marginMs }
                val to = keys.indexOfFirst { it >= start + lengthMs + marginMs }.let { if (it < 0) keys.size else it }
                if (from in 0 until to) {
                    result.add(
                        MeasureSegment(
                            segment.type, segment.series, start, device, segment.startIndex + from,
                            segment.ignorePostureChange, to - from, segment.flags
                        )
                    )
                }
                start += slideMs
            }
            return result
        }
    }
}
