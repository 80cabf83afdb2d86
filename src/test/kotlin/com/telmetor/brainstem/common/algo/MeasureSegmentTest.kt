/*
 * Checks the heart-rate-variability figures that MeasureSegment derives from a time-keyed series,
 * where each entry holds a heart rate followed by one or more RR intervals in milliseconds. The
 * series helper fills both the keys list and the map of an OrderedDictionaryT, and seg wraps the
 * result in a segment that starts at 0 and has no device name. One test compares time-domain
 * metrics with hand-worked numbers and expects a 4 s segment to fail REST validation. The other
 * builds five minutes of sine-modulated RR and checks the frequency-domain shares.
 */
package com.telmetor.brainstem.common.algo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.PI
import kotlin.math.sin
import kotlin.math.sqrt

@RunWith(RobolectricTestRunner::class)
class MeasureSegmentTest {
    private fun series(entries: List<Pair<Long, ShortArray>>) = OrderedDictionaryT<Long, ShortArray>().apply {
        // Keys are appended in the order given, so callers list entries in ascending time.
        entries.forEach { (t, v) -> keys.add(t); map[t] = v }
    }

    private fun seg(entries: List<Pair<Long, ShortArray>>) = MeasureSegment(series = series(entries), startTime = 0, deviceName = null)

    @Test
    fun timeDomainMetricsMatchHandWorkedValuesAndShortWindowsAreRejected() {
        // NN 800 850 800 900 850 (250 ms is out of range): avnn 840, squared deviations 7000 / 4,
        // successive differences 50 -50 100 -50 -> 17500 / 4, one above 50 ms.
        val s = seg(listOf(0L to shortArrayOf(70, 800), 1000L to shortArrayOf(70, 850), 2000L to shortArrayOf(70, 250),
            3000L to shortArrayOf(70, 800), 4000L to shortArrayOf(70, 900, 850)))
        // The entries span 0 to 4000 ms, so validation fails on duration, yet the metrics below
        // are still filled in on the same segment.
        assertFalse(validateSegment(s, MeasureType.REST))
        assertEquals(70.0, s.averageHr, 1e-9)
        assertEquals(840.0, s.avnn, 1e-9)
        assertEquals(sqrt(1750.0), s.sdnn, 1e-9)
        assertEquals(sqrt(4375.0), s.rmssd, 1e-9)
        assertEquals(1, s.nn50)
        // One difference of the four exceeds 50 ms, so pNN50 is 1 / 4 = 25 %.
        assertEquals(25.0, s.pnn50, 1e-9)
        // Six RR values came in and five survived the range check, so the kept share is 5 / 6 ×
        // 100 ≈ 83.3 %.
        assertEquals(500.0 / 6, s.sfPercent, 1e-9)
        assertTrue(s.message, s.message.contains("duration 4s < 50s"))
    }

    @Test
    fun cvvIsTheVlfShareAndFtpTheTotalPowerInKiloMs2() {
        // Five minutes of beats whose RR carries equal 40 ms sines in VLF (0.02 Hz) and LF (0.1 Hz):
        // each band holds 40² / 2 = 800 ms², so CVV is 50 % and FTP 1.6 k·ms².
        val beats = ArrayList<Pair<Long, ShortArray>>()
        var t = 0.0
        while (t < 300_000) {
            // t is in milliseconds, and dividing by 1000 gives seconds for the Hz frequencies; t
            // then advances by each RR, so beat times are the running sum of the intervals.
            val rr = 900 + 40 * sin(2 * PI * 0.02 * t / 1000) + 40 * sin(2 * PI * 0.1 * t / 1000)
            t += rr
            // The heart rate is 60000 / RR in beats per minute, so an RR of 900 ms stores 66.
            beats.add(t.toLong() to shortArrayOf((60_000 / rr).toInt().toShort(), rr.toInt().toShort()))
        }
        val s = seg(beats)
        assertTrue(s.message, validateSegment(s, MeasureType.REST))
        // A tolerance of 3 points allows for beats that only sample the sines; the next assertion
        // pins CVV exactly as the VLF share of VLF + LF + HF.
        assertEquals(50.0, s.cvv, 3.0)
        assertEquals(1.6, s.ftp, 0.1)
        assertEquals(s.vlf * 100 / (s.vlf + s.lfPower + s.hf), s.cvv, 1e-9)
    }
}
