/*
 * Chart point holding three values with a timestamp string and a creation-time date, whose values
 * are read and written by position 0 to 2.
 */
package com.telmetor.brainstem.screens.common.composable.scrollablelinechart

import java.util.Date

/**
 * The values here default to 0f, unlike the NaN defaults of the one-, two- and five-value points.
 */
data class DataPoint3(
    override val timestamp : String,
    override val date: Date = Date(),
    var value1: Float = 0f,
    var value2: Float = 0f,
    var value3: Float = 0f
): IDataPoint {
    override fun get(index: Int) = when(index){
        0 -> value1
        1 -> value2
        2 -> value3
        else ->throw IndexOutOfBoundsException()
    }

    /**
     * Mirrors get, so indices outside 0..2 throw IndexOutOfBoundsException.
     */
    override fun set(index: Int, value: Float){
        when(index){
            0 -> value1 = value
            1 -> value2 = value
            2 -> value3 = value
            else ->throw IndexOutOfBoundsException()
        }
    }

    override val size get() = 3
}
