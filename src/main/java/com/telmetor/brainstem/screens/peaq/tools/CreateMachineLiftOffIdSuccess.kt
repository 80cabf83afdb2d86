package com.telmetor.brainstem.screens.peaq.tools

internal class CreateMachineLiftOffIdSuccess constructor(
    private val liftOffId: String
) : Function1<PeaqState, PeaqState> {
    override fun invoke(state: PeaqState): PeaqState {
        // Only liftOffId is set; an errorMessage left over from an earlier failure remains.
        return state.copy(liftOffId = liftOffId)
    }
}
