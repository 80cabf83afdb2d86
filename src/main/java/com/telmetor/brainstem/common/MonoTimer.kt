/*
 * Measures time since a settable start point on the elapsed-realtime clock, which keeps counting
 * through deep sleep. Integer division truncates, so 1999 ms gives 1.
 */
package com.telmetor.brainstem.common

import android.os.SystemClock

class MonoTimer {
    var startMillis = SystemClock.elapsedRealtime()
    fun elapsedMillis() = SystemClock.elapsedRealtime() - startMillis

    fun elapsedSeconds() = (elapsedMillis() / 1000).toInt()
}
