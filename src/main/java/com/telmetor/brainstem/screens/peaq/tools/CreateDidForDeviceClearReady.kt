/*
 * State reducer that only sets peaqAddressSet to false, copying all other fields.
 */
package com.telmetor.brainstem.screens.peaq.tools

internal object CreateDidForDeviceClearReady : Function1<PeaqState, PeaqState> {
    override fun invoke(state: PeaqState): PeaqState {
        return state.copy(peaqAddressSet = false)
    }
}
