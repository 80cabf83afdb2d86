/*
 * Chart point holding one value, keyed by a timestamp string and a date that defaults to the
 * moment of construction; the value stays NaN until set.
 */
package com.telmetor.brainstem.screens.common.composable.scrollablelinechart

import java.util.Date

data class DataPoint1(
    override val timestamp: String,
    override val date: Date = Date(),
    var value1: Float = Float.NaN
): IDataPoint {
    /**
     * Index 0 is the only valid position; any other index throws IndexOutOfBoundsException.
     */
    override fun get(index: Int) = when(index){
        0 -> value1
        else ->throw IndexOutOfBoundsException()
    }
    override fun set(index: Int, value: Float){
        when(index){
            0 -> value1 = value
            else ->throw IndexOutOfBoundsException()
        }
    }
    override val size get() = 1
}
