/*
 * Checks the comma-separated line formats for heart-rate and acceleration points, each starting
 * with a time in epoch milliseconds. The formatters and parsers must round-trip, and each parser
 * returns null rather than throwing on a malformed line.
 */
package com.telmetor.brainstem.common.model

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The line formats of the <client>_{hr,ecg,accel}_V1.data files. */
class LineFormatTest {
    @Test
    fun heartRateLinesRoundTripAndBadLinesGiveNull() {
        val line = formatHeartRatePoint(HeartRatePoint(1700000000000L, 72, shortArrayOf(830, 845)))
        assertEquals("1700000000000,72,830,845", line)
        val back = parseHeartRatePoint(line)!!
        assertEquals(1700000000000L, back.date.time)
        assertEquals(72.toShort(), back.hr)
        assertArrayEquals(shortArrayOf(830, 845), back.rrInts)
        // Without RR intervals, only time and heart rate are written, and reading that line back
        // gives a null array, not an empty one.
        assertEquals("1700000000000,0", formatHeartRatePoint(HeartRatePoint(1700000000000L, 0, null)))
        assertNull(parseHeartRatePoint("1700000000000,0")!!.rrInts)
        // An empty line, a missing heart rate, a non-numeric time and a non-numeric RR each give
        // null.
        listOf("", "1700000000000", "x,72", "1700000000000,72,8a0").forEach { assertNull(it, parseHeartRatePoint(it)) }
    }

    @Test
    fun accelerationLinesRoundTripAndBadLinesGiveNull() {
        val point = AccelerationPoint(1700000000000L, 12, -40, 4100, 0.002f)
        val line = formatAccelerationPoint(point)
        assertEquals("1700000000000,12,-40,4100,0.002", line)
        assertEquals(point, parseAccelerationPoint(line))
        // A missing field, an extra field and a too-large axis value are each rejected.
        listOf("1700000000000,12,-40,4100", "1700000000000,12,-40,4100,0.1,9", "1700000000000,12,-40,70000,0.1")
            .forEach { assertNull(it, parseAccelerationPoint(it)) }
    }
}
