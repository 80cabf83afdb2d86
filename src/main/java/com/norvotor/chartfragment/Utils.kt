/*
 * Shares small helpers: an error logger over android Log, one coroutine scope on the main
 * dispatcher, and two number formatters. Both formatters print null or NaN as Dict.empty() and
 * treat a negative decimal count as 0.
 */
package com.norvotor.chartfragment

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal fun logError(tag: String?, msg: String) {
    Log.e(tag, msg)
}

val MAIN_SCOPE = CoroutineScope(Dispatchers.Main)

/**
 * The ',' flag groups thousands in the default locale, so 1234.5 with 2 decimals gives '1,234.50';
 * formatFixedPlain omits the grouping.
 */
fun formatFixed(decimalLength: Int, value: Double?): String {
    return if (value == null || value.isNaN()) Dict.empty()
    else "%,.${if (decimalLength < 0) 0 else decimalLength}f".format(value)
}

fun formatFixedPlain(decimalLength: Int, value: Double?): String {
    return if (value == null || value.isNaN()) Dict.empty()
    else "%.${if (decimalLength < 0) 0 else decimalLength}f".format(value)
}
