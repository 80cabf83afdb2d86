package com.telmetor.brainstem.screens.peaq.tools

internal class CreateMachineLiftOffIdSuccess constructor(
    private val liftOffId: String
) : Function1<PeaqState, PeaqState> {
    override fun invoke(state: PeaqState): PeaqState {
        // Only liftOffIdHash is set; an error left over from an earlier failure remains.
        return state.copy(liftOffIdHash = liftOffId)
    }
}
