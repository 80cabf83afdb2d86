/*
 * Holds the suspension state of PeaqController.createEmailSignature. On resume it stores the
 * result, sets label's sign bit and calls the method again with itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.telmetor.brainstem.screens.peaq.tools

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CreateEmailSignatureContinuation constructor(
    val controller: PeaqController,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0
    override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result.value
        this.label = label or Int.MIN_VALUE
        return controller.createEmailSignature(this)
    }
}
