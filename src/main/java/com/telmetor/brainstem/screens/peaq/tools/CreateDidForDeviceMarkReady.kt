/*
 * State reducer that sets peaqAddressSet to true and copies everything else.
 */
package com.telmetor.brainstem.screens.peaq.tools

internal object CreateDidForDeviceMarkReady : Function1<PeaqState, PeaqState> {
    override fun invoke(state: PeaqState): PeaqState {
        return state.copy(peaqAddressSet = true)
    }
}
