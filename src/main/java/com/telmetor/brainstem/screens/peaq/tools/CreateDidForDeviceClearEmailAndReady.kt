/*
 * State reducer that drops the input email and clears peaqAddressSet, copying all else.
 */
package com.telmetor.brainstem.screens.peaq.tools

internal object CreateDidForDeviceClearEmailAndReady : Function1<PeaqState, PeaqState> {
    override fun invoke(state: PeaqState): PeaqState {
        return state.copy(inputEmail = null, peaqAddressSet = false)
    }
}
