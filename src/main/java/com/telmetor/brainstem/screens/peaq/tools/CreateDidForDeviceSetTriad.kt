/*
 * State reducer that stores the given wallet triad as userWallet and copies every other field.
 */
package com.telmetor.brainstem.screens.peaq.tools

internal class CreateDidForDeviceSetTriad constructor(private val triad: WalletTriad) : Function1<PeaqState, PeaqState> {
    /**
     * The machine wallet is left untouched.
     */
    override fun invoke(state: PeaqState): PeaqState {
        return state.copy(userWallet = triad)
    }
}
