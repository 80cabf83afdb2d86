/*
 * Decodes one acceleration packet into two readings taken a short time apart. parsePair reads two
 * unsigned 16-bit counters and six big-endian signed axis values, using readShort for the axes. It
 * turns each x, y, z vector into its distance from 1 g, and takes the time between the readings
 * from the counters. Both dates come from the phone clock, so they reflect when parsing ran. Each
 * reading is logged at debug level.
 */
package com.telmetor.brainstem.ble.helpers

import android.util.Log
import java.util.Date
import kotlin.math.abs
import kotlin.math.sqrt

object AccelerationDataParser {

    /**
     * Byte 0 is never read; bytes 1-8 and 9-16 each hold a counter followed by x, y and z.
     */
    private const val PAIR_LENGTH = 17

    fun readShort(startIndex: Int, data: ByteArray): Short {
        require(startIndex >= 0 && startIndex + 1 < data.size) {
            "Cannot read short at index $startIndex from ${data.size} bytes"
        }
        // Masking with 0xFF stops sign extension, and the final toShort restores the sign, so
        // bytes 0xFF 0xFE give -2.
        val high = (data[startIndex].toInt() and 0xFF) shl 8
        val low = (data[startIndex + 1].toInt() and 0xFF)
        return (high or low).toShort()
    }

    fun parsePair(data: ByteArray): AccelerationDataPair {
        require(data.size >= PAIR_LENGTH) {
            "Acceleration payload too short: ${data.size} bytes, expected at least $PAIR_LENGTH"
        }
        // Counters are read as unsigned values from 0 to 65535, unlike the axis values.
        val counter1 = ((data[1].toInt() and 0xFF) shl 8) or (data[2].toInt() and 0xFF)
        val x1 = readShort(3, data)
        val y1 = readShort(5, data)
        val z1 = readShort(7, data)

        val counter2 = ((data[9].toInt() and 0xFF) shl 8) or (data[10].toInt() and 0xFF)
        val x2 = readShort(11, data)
        val y2 = readShort(13, data)
        val z2 = readShort(15, data)

        // Magnitude is divided by 4096 counts per g and then 1 is subtracted, so a still reading
        // of (0, 0, 4096) gives 0.0. Long products avoid Int overflow, because three axes at 32768
        // squared exceed Int range.
        val v1 = abs(sqrt((x1.toLong() * x1 + y1.toLong() * y1 + z1.toLong() * z1).toDouble()) / 4096.0 - 1.0)
        val v2 = abs(sqrt((x2.toLong() * x2 + y2.toLong() * y2 + z2.toLong() * z2).toDouble()) / 4096.0 - 1.0)

        // The 16-bit counter may wrap around between the two readings
        val adjustedCounter2 = if (counter2 < counter1) counter2 + 65536.toLong() else counter2.toLong()
        // Counter ticks are treated as milliseconds. For example, counter1 65000 and counter2 500 give
        // 1036, which is 1.036 s.
        val timeDelta = (adjustedCounter2 - counter1.toLong()) / 1000.0

        // Dates come from the phone clock at parse time. Reading 2 is offset by timeDelta.
        val timestamp = System.currentTimeMillis()
        val d1 = Date(timestamp)
        val d2 = Date(timestamp + (1000 * timeDelta).toLong())

        Log.d("AccelerationDataParser", buildString {
            append("t1:${String.format("%6d", counter1)}")
            append(" x1:${String.format("%6d", x1)}")
            append(" y1:${String.format("%6d", y1)}")
            append(" z1:${String.format("%6d", z1)}")
            append(" a1:${String.format("%5.3f", v1)} g's")
        })

        Log.d("AccelerationDataParser", buildString {
            append("t2:${String.format("%6d", counter2)}")
            append(" x2:${String.format("%6d", x2)}")
            append(" y2:${String.format("%6d", y2)}")
            append(" z2:${String.format("%6d", z2)}")
            append(" a2:${String.format("%5.3f", v2)} g's")
        })

        // Logs only when the wrap adjustment was applied.
        if (counter2 < counter1) {
            Log.d("AccelerationDataParser", "<<< $adjustedCounter2 d1:$d1 d2:$d2")
        }

        // The raw counter is stored as the timestamp, not the wrap-adjusted one.
        val reading1 = AccelerationReading(
            timestamp = counter1.toLong(),
            x = x1,
            y = y1,
            z = z1,
            acceleration = v1,
            date = d1
        )

        val reading2 = AccelerationReading(
            timestamp = counter2.toLong(),
            x = x2,
            y = y2,
            z = z2,
            acceleration = v2,
            date = d2
        )

        return AccelerationDataPair(reading1, reading2, timeDelta)
    }
}
