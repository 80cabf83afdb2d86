/*
 * Counts work: onWorkStarted adds a running item, onWorkFinished moves one to finished, and
 * onCallbackDone removes a finished one; onComplete is empty.
 */
package com.norvotor.chartfragment.types

open class ParallelWorkCallback {
    @Volatile var runningCount: Int = 0
    @Volatile var finishedCount: Int = 0

    open fun onWorkFinished() {
        runningCount--
        finishedCount++
    }

    open fun onCallbackDone() {
        finishedCount--
    }

    open fun onWorkStarted() { runningCount++ }

    open fun onComplete() {

    }
}
