/*
 * Formats axis values as text and counts the decimals a value needs. format writes digits right to
 * left into the end of one reusable 100-char buffer, adding a comma every three integer digits. If
 * writing overruns the buffer, it falls back to String.format in Locale.US.
 */
package com.norvotor.chartfragment.scales

import com.norvotor.chartfragment.MAIN_SCOPE
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

internal class ValueScaleLabelCalc {

  val unitCalc = lazy { MajorUnitCalc() }

  val labelCache = ArrayList<IScaleLabelCalc.LabelInfo>()

  /** Tempラベルケース */
  private val buffer: CharArray = CharArray(100)

  val unitInfo = MajorUnitCalc.UnitInfo()

  /**
   * The buffer belongs to the instance, so calls on one instance must not overlap; NaN gives an
   * empty string.
   */
  fun format(decimals: Int, value: Double): String {
    val buffer = buffer
    if (value.isNaN()) {
      return ""
    }
    return try {
      val length = writeDigits(buffer, value, decimals)
      String(buffer, buffer.size - length, length)
    } catch (e: ArrayIndexOutOfBoundsException) {
      MAIN_SCOPE
      try {
        String.format(
            Locale.US, "%." + max(0, decimals) + "f", value
        )
      } catch (e1: Exception) {
        String.format(
            Locale.US, "%.3f", value
        )
      }
    }
  }

  companion object {

    /**
     * Indexed by decimal precision, which is clamped to 0..10.
     */
    val POWERS_OF_TEN = longArrayOf(
        1,
        10,
        100,
        1000,
        10000,
        100000,
        1000000,
        10000000,
        100000000,
        1000000000,
        10000000000
    )

    /**
     * True only for magnitudes below 1e-5, i.e. a value at or near zero; callers pass a value, a
     * step, or a difference from its rounding.
     */
    fun isNearZero(value: Double) = abs(value) < 1e-5

    /**
     * Multiplies by 10 until the value is within 1e-5 of an integer, up to 10 times, so 2.35 gives
     * 2 and 0 gives 0.
     */
    fun decimalPlaces(valueIn: Double): Int {
      if (isNearZero(valueIn)) return 0
      var value = valueIn
      if (value < 0.0) {
        value = -value
      }
      for (i in 0 until 10) {
        if (isNearZero(value - Math.round(value))) {
          return i
        }
        value *= 10.0
      }
      return 10
    }

    /**
     * Returns the count of chars written at the buffer's end. For example, -1234.5 with 1 decimal
     * gives -1,234.5, and 0.05 with 2 decimals gives 0.05.
     */
    fun writeDigits(buffer: CharArray, value: Double, decimals: Int): Int {

      fun getDecimalPrecision(d: Int) = min(max(0, d), 10)

      val absValue = abs(value)
      var len = 1
      // Magnitudes of at most 1e-10 give 0, whatever the decimals.
      if (absValue <= 1e-10) {
        buffer[buffer.size - 1] = '0'
        return len
      }
      len = 0
      var ptr = buffer.size - 1
      var decimal = 0
      var intlen = 0
      var neg = false
      var decPos = 0
      var value = value
      if (value < 0) {
        value = -value
        neg = true
      }
      decPos = getDecimalPrecision(decimals)
      var lval = Math.round(value * POWERS_OF_TEN[decPos])

      while (lval != 0L || len < decPos + 1) {
        // A comma precedes every third integer digit; intlen counts the commas so the modulo
        // counts digits only.
        if (len >= decPos && len - decimal > 0 &&
            (len - intlen - decimal) % 3 == 0) {
          buffer[ptr--] = ','
          len++
          intlen++
        }
        // dig
        val dig = (lval % 10L).toInt()
        lval /= 10L
        buffer[ptr--] = ('0'.code + dig).toChar()
        len++
        if (len == decPos) {
          buffer[ptr--] = '.'
          len++
          decimal = len
        }
      }
      // When no digit precedes the point, as in 0.05, a leading 0 is added.
      if (buffer[ptr + 1] == '.') {
        buffer[ptr--] = '0'
        len++
      }
      if (neg) {
        buffer[ptr--] = '-'
        len++
      }
      return len
    }
  }
}
