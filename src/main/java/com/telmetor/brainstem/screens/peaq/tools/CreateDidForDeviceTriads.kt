package com.telmetor.brainstem.screens.peaq.tools

internal class CreateDidForDeviceTriads constructor(
    private val oldTriad: WalletTriad,
    private val newTriad: WalletTriad
) : Function1<PeaqState, PeaqState> {
    override fun invoke(state: PeaqState): PeaqState {
        // This builds a fresh state, so every field except the two wallets reverts to its
        // constructor default.
        return PeaqState(
            userWallet = oldTriad,
            machWallet = newTriad
        )
    }
}
