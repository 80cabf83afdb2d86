/*
 * Tells single taps from double taps with two flags: the first tap arms a delayed check on the
 * main looper, and any tap while that check waits marks a double tap.
 */
package com.norvotor.chartfragment.types

import android.os.Handler
import android.os.Looper
import com.norvotor.chartfragment.MAIN_SCOPE

class DoubleTapDetector {
    var waitingSecondTap = false
    var doubleTapped = false
    private val emptyCall: () -> Unit = {}
    var pendingAction: () -> Unit = emptyCall

    fun tap() {
        if (waitingSecondTap || doubleTapped) {
            waitingSecondTap = false
            doubleTapped = true
            return
        }
        waitingSecondTap = true
        doubleTapped = false
        MAIN_SCOPE.run {
            // Run the pending action only if no second tap arrived within 300 ms
            Handler(Looper.getMainLooper()).postDelayed({
                if (!doubleTapped) { pendingAction() }
                // Cleared and reset after every window, so pendingAction must be set again for the
                // next tap.
                pendingAction = emptyCall
                waitingSecondTap = false
                doubleTapped = false
            }, 300L)
        }
    }
}
