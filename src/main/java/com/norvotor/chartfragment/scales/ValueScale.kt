/*
 * Holds value-axis drawing state: spacing, typeface, a lazily built label calculator, a reusable
 * paint and text bounds, and the last-value label and stop-line handle objects.
 */
package com.norvotor.chartfragment.scales

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import com.norvotor.chartfragment.types.Bounds

class ValueScale : Bounds() {

  var labelSpacing = 0f
  var labelTypeface: Typeface? = null

  internal val labelCalc: Lazy<ValueScaleLabelCalc> = lazy { ValueScaleLabelCalc() }

  val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  val textBounds = Rect()

  /** 最終価格表示オブジェクト */
  internal val lastValueLabel = ValueScaleLastValueLabel()

  /** ストップライン用ハンドルオブジェクト */
  internal val stopLineHandle = ValueScaleStopLineHandle()

}
