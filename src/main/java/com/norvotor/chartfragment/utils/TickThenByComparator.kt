/*
 * Orders tick labels by the given importance comparator and breaks its ties by ascending value, so
 * equally ranked ticks stay in numeric order.
 */
package com.norvotor.chartfragment.utils

import com.norvotor.chartfragment.scales.ITimeLabelCalc.LabelInfo

class TickThenByComparator(val first: TickDescendingComparator) : Comparator<LabelInfo> {
    override fun compare(a: LabelInfo, b: LabelInfo): Int {
        val r = first.compare(a, b)
        return if (r == 0) {
            a.value.compareTo(b.value)
        } else {
            r
        }
    }
}
