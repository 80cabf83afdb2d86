package com.telmetor.brainstem.screens.peaq.tools

internal class CreateMachineLiftOffIdError constructor(
    private val message: String
) : Function1<PeaqState, PeaqState> {
    override fun invoke(state: PeaqState): PeaqState {
        // For message "timeout" this stores "Error creating LiftOffID: timeout"; liftOffId is
        // kept.
        return state.copy(errorMessage = "Error creating LiftOffID: $message")
    }
}
