/*
 * Walks an IDataPoint from index 0 to size − 1, reading each value through its get operator.
 */
package com.telmetor.brainstem.screens.common.composable.scrollablelinechart

class IDataPointIterator(private val point: IDataPoint) : Iterator<Float> {
    private var index: Int = 0

    override fun next(): Float {
        // Returns the current index, then advances it.
        return point[index++]
    }

    override fun hasNext(): Boolean {
        return index < point.size
    }
}
