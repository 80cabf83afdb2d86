/*
 * State reducer that logs the email at debug level and stores it as inputEmail. Other fields are
 * copied unchanged.
 */
package com.telmetor.brainstem.screens.peaq.tools

import android.util.Log

internal class CreateDidForDeviceSetEmail(
    private val controller: PeaqController,
    private val email:String) : Function1<PeaqState, PeaqState> {
    override fun invoke(state: PeaqState): PeaqState {
        Log.d("PeaqController", "Setting email: $email")
        return state.copy(inputEmail = email)
    }
}
