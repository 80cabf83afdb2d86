package com.norvotor.chartfragment.types

import com.norvotor.chartfragment.data.DataSet

abstract class PrepContext {
    var dataSet: DataSet? = null
    var offset: Int = 0              // 从提供的数据中忽略这么多点
    var trailingCount: Int = 0       // 指示有多少个点仅用于计算但不显示
    var leadingCount = 0             // 指示为显示而准备的点数，在trailingCount之前
    var extraCount = 0               // 指示有多少个点仅用于计算既不显示也不slipCount
    var firstIndex: Int = 0          // 指示我们在提供的数据中起点的索引
    var minMax = MinMax()            // 指示使用的最大值/最小值
    var lastValue = 0.0              // 最新的有效值
    var minScale = 0f                // 指示缩放的最小阈值
    var maxScale = 0f                // 指示缩放的最大阈值
    var scaleFactor = 0f             // 指示当前缩放状态

    /**
     * E.g. leadingCount 100, extraCount 20, offset 10 gives 110; trailingCount 5 leaves 105
     * visible.
     */
    val totalCount: Int
        get() = leadingCount + extraCount - offset

    val visibleCount: Int
        get() = totalCount - trailingCount
}
