package com.telmetor.brainstem.screens.peaq.tools

internal class CreateMachineLiftOffIdError constructor(
    private val message: String
) : Function1<PeaqState, PeaqState> {
    override fun invoke(state: PeaqState): PeaqState {
        // For message "timeout" this stores "Error creating LiftOffID: timeout"; liftOffIdHash is
        // kept.
        return state.copy(error = "Error creating LiftOffID: $message")
    }
}
