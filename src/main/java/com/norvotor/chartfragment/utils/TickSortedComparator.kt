/*
 * Orders tick labels ascending by value, ignoring highlight and label text.
 */
package com.norvotor.chartfragment.utils

import com.norvotor.chartfragment.scales.ITimeLabelCalc.LabelInfo

class TickSortedComparator():Comparator<LabelInfo> {
    override fun compare(a: LabelInfo, b: LabelInfo): Int {
        return a.value.compareTo(b.value)
    }
}
