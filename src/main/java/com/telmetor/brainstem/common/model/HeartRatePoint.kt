package com.telmetor.brainstem.common.model

import java.util.Date

/**
 * rrInts is an array, so the generated equals and hashCode compare it by reference, not by
 * content.
 */
data class HeartRatePoint(
    val date: Date = Date(),
    val hr: Short,
    val rrInts: ShortArray? = null
) {

    constructor(hr: Short, rrIntsAsList: List<Short>): this(
        hr = hr,
        rrInts = rrIntsAsList.toShortArray()
    )

    /**
     * Each Int is narrowed with toShort(), so values outside the Short range wrap.
     */
    constructor(date: Date, hr: Short, rrIntsAsList: List<Int>): this(
        date = date,
        hr = hr,
        rrInts = rrIntsAsList.map { it.toShort() }.toShortArray()
    )

    constructor(timestamp: Long, hr: Short, rrInts: ShortArray?) : this(
        date = Date(timestamp),
        hr = hr,
        rrInts = rrInts
    )

    companion object {
        internal const val TAG = "HeartRatePoint"
    }
}

/**
 * One line of a heart-rate file: epoch milliseconds, heart rate, then the RR intervals, all
 * comma-separated, e.g. "1700000000000,72,830,845".
 */
fun formatHeartRatePoint(point: HeartRatePoint): String =
    (listOf(point.date.time.toString(), point.hr.toString()) + (point.rrInts?.map { it.toString() } ?: emptyList()))
        .joinToString(",")

/**
 * Null when the line is not in formatHeartRatePoint's form. A line without RR intervals gives
 * null rrInts.
 */
fun parseHeartRatePoint(line: String): HeartRatePoint? {
    val fields = line.trim().split(",")
    if (fields.size < 2) return null
    val time = fields[0].toLongOrNull() ?: return null
    val hr = fields[1].toShortOrNull() ?: return null
    val rrInts = fields.drop(2).map { it.toShortOrNull() ?: return null }
    return HeartRatePoint(time, hr, if (rrInts.isEmpty()) null else rrInts.toShortArray())
}
