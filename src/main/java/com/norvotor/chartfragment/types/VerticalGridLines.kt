/*
 * Holds an anti-aliased grid paint; CheckHasVerticalGrid tests an index against a nullable
 * DataSet.
 */
package com.norvotor.chartfragment.types

import android.graphics.Paint
import com.norvotor.chartfragment.data.DataSet

typealias CheckHasVerticalGrid = (idx: Int, dataSet: DataSet?) -> Boolean

class VerticalGridLines {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
}
