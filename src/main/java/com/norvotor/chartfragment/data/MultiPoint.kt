/*
 * Groups the points of all slots that share one date, with slot n's point at points[n]. date is
 * lateinit and must be assigned before it is read.
 */
package com.norvotor.chartfragment.data

import java.util.Date

class MultiPoint {
    var points: Array<Point?> = arrayOfNulls(0)
    lateinit var date: Date
}
