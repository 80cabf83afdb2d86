/*
 * Holds an anti-aliased grid paint; CheckHasGrid tests an index against a MinMax.
 */
package com.norvotor.chartfragment.types

import android.graphics.Paint

typealias CheckHasGrid = (idx: Int, info: MinMax) -> Boolean

class HorizontalGridLines {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
}
