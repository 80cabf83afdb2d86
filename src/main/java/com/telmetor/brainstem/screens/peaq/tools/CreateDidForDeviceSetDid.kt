package com.telmetor.brainstem.screens.peaq.tools

import kotlin.jvm.internal.Ref

internal class CreateDidForDeviceSetDid constructor(
    private val ref: Ref.ObjectRef<*>
) : Function1<PeaqState, PeaqState> {
    /**
     * A null element sets emailSignature to null; a non-String element throws ClassCastException.
     */
    override fun invoke(state: PeaqState): PeaqState {
        return state.copy(emailSignature = ref.element as String?)
    }
}
