/*
 * Chart point holding five values with a timestamp string and a creation-time date; values start
 * as NaN and are reached by index 0 to 4 or iterated in order.
 */
package com.telmetor.brainstem.screens.common.composable.scrollablelinechart

import java.util.Date

data class DataPoint5(
    override val timestamp : String,
    override val date: Date = Date(),
    var value1: Float = Float.NaN,
    var value2: Float = Float.NaN,
    var value3: Float = Float.NaN,
    var value4: Float = Float.NaN,
    var value5: Float = Float.NaN
): IDataPoint {
    override fun get(index: Int) = when(index){
        0 -> value1
        1 -> value2
        2 -> value3
        3 -> value4
        4 -> value5
        else ->throw IndexOutOfBoundsException()
    }
    /**
     * Each call returns a fresh iterator that reads the live fields through get, so a set made
     * mid-iteration shows in later items.
     */
    override fun iterator() = object: Iterator<Float> {
        private var index = 0
        // With size 5, hasNext turns false after the fifth value.
        override fun hasNext() = index < size

        // Reads the current index, then advances it; calling next past the end throws
        // IndexOutOfBoundsException from get.
        override fun next() =  this@DataPoint5[index++]
    }
    override fun set(index: Int, value: Float){
        when(index){
            0 -> value1 = value
            1 -> value2 = value
            2 -> value3 = value
            3 -> value4 = value
            4 -> value5 = value
            else ->throw IndexOutOfBoundsException()
        }
    }
    override val size get() = 5
}
