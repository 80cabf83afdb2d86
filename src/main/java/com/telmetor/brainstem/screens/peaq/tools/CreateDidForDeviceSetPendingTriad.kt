package com.telmetor.brainstem.screens.peaq.tools

internal class CreateDidForDeviceSetPendingTriad constructor(
    private val triad: WalletTriad
) : Function1<PeaqState, PeaqState> {
    /**
     * Only the pending triad changes; the active triad stays as it was.
     */
    override fun invoke(state: PeaqState): PeaqState {
        return state.copy(pendingTriad = triad)
    }
}
