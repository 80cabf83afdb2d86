/*
 * Holds the suspension state of PeaqController.createMachineLiftOffID, including a saved
 * controller. Resuming records the result, sets label's sign bit and calls the method again with
 * null arguments and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.telmetor.brainstem.screens.peaq.tools

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CreateMachineLiftOffIdContinuation constructor(
    val controller: PeaqController,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var controller2: PeaqController? = null
    var result: Any? = null
    var label = 0
    override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result.value
        this.label = label or Int.MIN_VALUE

        return controller.createMachineLiftOffID(null, null,null,this)

    }
}
