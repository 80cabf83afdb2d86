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
