package com.telmetor.brainstem.screens.peaq.tools

internal class CreateDidForDeviceTriads constructor(
    private val oldTriad: WalletTriad,
    private val newTriad: WalletTriad
) : Function1<PeaqState, PeaqState> {
    override fun invoke(state: PeaqState): PeaqState {
        // This builds a fresh state, so every field except the two triads reverts to its
        // constructor default.
        return PeaqState(
            triad = oldTriad,
            pendingTriad = newTriad
        )
    }
}
