/*
 * Holds what PeaqController.createDidForDevice keeps across suspensions: the device id, the wallet
 * triad, an attempt counter, references to the email and DID values, and the email. On resume it
 * records the result, sets label's sign bit and calls the method again with null and false
 * arguments plus itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.telmetor.brainstem.screens.peaq.tools

import io.cydeto.substrate_sdk_android.exceptions.Bip39Exception
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

internal class CreateDidForDeviceContinuation(
    val controller: PeaqController,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var controller2: PeaqController? = null
    var deviceId:Any?=null
    var triad: Any?=null
    var attempt:Int =0
    var emailRef :Ref.ObjectRef<*>?=null
    var didRef : Ref.ObjectRef<*>?=null
    var email: Any?=null
    var result: Any?=null
    var label = 0

    @Throws(Bip39Exception::class)
    override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result.value
        this.label = label or Int.MIN_VALUE
        return controller.createDidForDevice(null, null, null, false, false, this)
    }
}
