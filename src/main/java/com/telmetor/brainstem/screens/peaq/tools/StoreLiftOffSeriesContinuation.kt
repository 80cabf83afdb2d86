/*
 * Keeps the loop state of PeaqController.storeLiftOffSeries across suspensions: the lift-off id,
 * the item list, its iterator and current element, the wallet triad and the Peaq client. On resume
 * it saves the result, sets label's sign bit and calls the method again with nulls and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.telmetor.brainstem.screens.peaq.tools

import com.silencio.peaq.Peaq
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class StoreLiftOffSeriesContinuation constructor(
    val controller: PeaqController,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var controller2: PeaqController? = null
    var liftOffId: String? = null
    var items: List<Any?>? = null
    var triad: WalletTriad? = null
    var iterator: MutableIterator<*>? = null
    var current: Any? = null
    var peaq: Peaq? = null
    var result: Any? = null
    var label = 0
    override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result.value
        this.label = label or Int.MIN_VALUE
        return controller.storeLiftOffSeries(null, null,this)
    }
}
