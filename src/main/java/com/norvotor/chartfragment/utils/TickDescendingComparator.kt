/*
 * Ranks tick labels by importance, with null and blank text treated alike: highlighted with text
 * first, then plain with text, then highlighted blank, then the rest.
 */
package com.norvotor.chartfragment.utils

import com.norvotor.chartfragment.scales.ITimeLabelCalc.LabelInfo

class TickDescendingComparator():Comparator<LabelInfo> {
    override fun compare(a: LabelInfo, b: LabelInfo): Int {
        val status1 = if (b.highlighted && !b.label.isNullOrBlank()) { 4 } else if (!b.highlighted && !b.label.isNullOrBlank()) {3} else if (b.highlighted && b.label.isNullOrBlank()) {2} else {1}
        val status2 = if (a.highlighted && !a.label.isNullOrBlank()) { 4 } else if (!a.highlighted && !a.label.isNullOrBlank()) {3} else if (a.highlighted && a.label.isNullOrBlank()) {2} else {1}

        // Comparing b's rank with a's reverses the order, so the higher rank sorts first.
        return status1.compareTo(status2)
    }
}
