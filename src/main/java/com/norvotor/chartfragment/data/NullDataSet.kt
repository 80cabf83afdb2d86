/*
 * A data set that is always empty. Every read returns null or zero, and every write is ignored.
 */
package com.norvotor.chartfragment.data

class NullDataSet : DataSet {

    override fun getPoint(n: Int): Point? {
        return null
    }

    override fun setPoint(point: Point?, n: Int) = Unit
    override fun pointFromEnd(i: Int): Point? {
        return null
    }

    override var size: Int
        get() = 0
        set(size) = Unit

    override var serial: Long
        get() = 0
        set(serial) = Unit

    companion object {
        /**
         * One shared instance is enough, because the class holds no state.
         */
        val EMPTY = NullDataSet()
    }


}
