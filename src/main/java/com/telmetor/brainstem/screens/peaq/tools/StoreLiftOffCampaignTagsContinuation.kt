/*
 * Holds the suspension state of PeaqController.storeLiftOffCampaignTags. Resuming stores the
 * result and ORs Int.MIN_VALUE into label while keeping its low bits, so label 2 becomes
 * -2147483646. It then calls the method again with null and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.telmetor.brainstem.screens.peaq.tools

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class StoreLiftOffCampaignTagsContinuation constructor(
    val controller: PeaqController,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var controller2: PeaqController? = null
    var result: Any? = null
    var label = 0
    override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result.value
        this.label = label or Int.MIN_VALUE
        return controller.storeLiftOffCampaignTags(null, this)
    }
}
