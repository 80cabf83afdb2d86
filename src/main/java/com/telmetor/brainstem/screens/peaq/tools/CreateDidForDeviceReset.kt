/*
 * State reducer that ignores its input and returns a default PeaqState.
 */
package com.telmetor.brainstem.screens.peaq.tools

internal object CreateDidForDeviceReset : Function1<PeaqState, PeaqState> {
    override fun invoke(state: PeaqState): PeaqState {
        return PeaqState()
    }
}
