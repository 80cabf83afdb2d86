/*
 * Chart point holding two values with a timestamp string and a creation-time date; both values
 * start as NaN and are reached by position.
 */
package com.telmetor.brainstem.screens.common.composable.scrollablelinechart

import java.util.Date

data class DataPoint2(
    override val timestamp: String,
    override val date: Date = Date(),
    var value1: Float = Float.NaN,
    var value2: Float = Float.NaN
): IDataPoint {
    /**
     * Index 0 maps to value1 and 1 to value2; any other index throws IndexOutOfBoundsException.
     */
    override fun get(index: Int) = when(index){
        0 -> value1
        1 -> value2
        else ->throw IndexOutOfBoundsException()
    }
    override fun set(index: Int, value: Float){
        when(index){
            0 -> value1 = value
            1 -> value2 = value
            else ->throw IndexOutOfBoundsException()
        }
    }
    override val size get() = 2
}
