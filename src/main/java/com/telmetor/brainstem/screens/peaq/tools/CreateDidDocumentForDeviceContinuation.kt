/*
 * Holds the suspension state of PeaqController.createDidDocumentForDevice. On resume it saves the
 * outcome, sets label's sign bit and calls that method again with null arguments and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.telmetor.brainstem.screens.peaq.tools

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CreateDidDocumentForDeviceContinuation constructor(
    val controller: PeaqController,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var result:Any?=null
    var label = 0
    override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result.value
        this.label = label or Int.MIN_VALUE
        return controller.createDidDocumentForDevice(null, null,null,this)
    }
}
