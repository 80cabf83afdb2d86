package com.telmetor.brainstem.screens.peaq.tools

import kotlin.jvm.internal.Ref

internal class CreateDidForDeviceSetDid constructor(
    private val ref: Ref.ObjectRef<*>
) : Function1<PeaqState, PeaqState> {
    /**
     * A null element sets did to null; a non-String element throws ClassCastException.
     */
    override fun invoke(state: PeaqState): PeaqState {
        return state.copy(did = ref.element as String?)
    }
}
