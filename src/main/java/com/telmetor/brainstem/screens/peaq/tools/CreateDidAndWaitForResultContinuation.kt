/*
 * Holds the suspension state of PeaqController.createDidAndWaitForResult, plus a timestamp and one
 * saved value. Resuming stores the outcome, sets label's sign bit (label 1 becomes -2147483647)
 * and calls the method again with nulls, zero and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.telmetor.brainstem.screens.peaq.tools

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation of [PeaqController.createDidAndWaitForResult]. */
internal class CreateDidAndWaitForResultContinuation(
    val controller: PeaqController,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0
    var timestamp: Long = 0L
    var savedState: Any? = null

    override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result.value
        this.label = label or Int.MIN_VALUE
        return controller.createDidAndWaitForResult(null, null, null, null, 0L, this)
    }
}
