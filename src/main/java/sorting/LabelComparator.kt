package sorting

import com.norvotor.chartfragment.scales.ITimeLabelCalc

/**
 * Orders time labels for thinning: higher rank first, labels of equal rank in time order. kind is
 * the comparator number the caller selects (5: by rank).
 */
class LabelComparator(val kind: Int) : Comparator<ITimeLabelCalc.LabelInfo> {
    override fun compare(a: ITimeLabelCalc.LabelInfo, b: ITimeLabelCalc.LabelInfo): Int {
        val byRank = b.rank.compareTo(a.rank)
        return if (byRank != 0) byRank else a.value.compareTo(b.value)
    }
}
