package com.telmetor.brainstem.screens.peaq.tools

internal class CreateDidForDeviceSetPendingTriad constructor(
    private val triad: WalletTriad
) : Function1<PeaqState, PeaqState> {
    /**
     * Only the machine wallet changes; the user wallet stays as it was.
     */
    override fun invoke(state: PeaqState): PeaqState {
        return state.copy(machWallet = triad)
    }
}
