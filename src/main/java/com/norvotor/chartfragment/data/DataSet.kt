/*
 * Contract for an indexed sequence of points that has a size and a serial. It can be read from the
 * start with getPoint or from the end with pointFromEnd.
 */
package com.norvotor.chartfragment.data

interface DataSet {
    var size: Int
    var serial: Long
    fun getPoint(n: Int): Point?
    fun setPoint(point: Point?, n: Int)
    fun pointFromEnd(i: Int): Point?
}
