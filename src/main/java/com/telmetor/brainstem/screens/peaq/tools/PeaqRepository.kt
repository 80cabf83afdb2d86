package com.telmetor.brainstem.screens.peaq.tools

import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import java.lang.ref.SoftReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/***
 * Handles states of view/persistent data.
 */
class PeaqRepository() {

    lateinit var sharedPreferences: SharedPreferences
    var initialized = false
    val gson = Gson()

    // using soft reference to not hold a strong reference to controller
    private var controllerRef: SoftReference<PeaqController?> = SoftReference(null)
    val stateFlow = MutableStateFlow(PeaqState())
    val state: StateFlow<PeaqState> = stateFlow

    val controller: PeaqController get() {
        // Throws IllegalStateException until initialized is true; sharedPreferences must be assigned before
        // then.
        check(initialized)

        // A new controller is built whenever the soft reference has been cleared, so callers may
        // get different instances over time.
        if (controllerRef.get() == null) {
            controllerRef.clear()
            controllerRef = SoftReference(PeaqController(this))
        }
        return controllerRef.get()!!
    }

    val currentState: PeaqState get() = stateFlow.value

    /**
     * Updates the [PeaqState] with the result of [updater] and persists the data using a [SharedPreferences.Editor].
     * A null result leaves the state unchanged.
     */
    fun updateState(updater: (PeaqState) -> PeaqState?) {
        // A null result skips both the flow update and the write to prefs.
        val newState = updater(currentState) ?: return
        stateFlow.value = newState

        // Kotlin @Transient marks error transient, so Gson leaves it out of the stored JSON.
        val newStateString = gson.toJson(newState)
        sharedPreferences.edit { putString(PREF_KEY_STATE, newStateString) }
    }

    /**
     * Resets the email registration. The machine wallet is kept; registered email, user wallet and
     * address flag are cleared or kept depending on the given flags.
     */
    fun resetEmailRegistration(email: String? = null, clearRegistered: Boolean = true,
                               clearAddress: Boolean = false, skipWallet: Boolean = false) {
        val newRegisteredEmail = if(clearRegistered) null else currentState.registeredEmail
        // machWallet is never touched here; copy keeps it.
        val newUserWallet = if (skipWallet) null else currentState.userWallet
        val newAddressSet = if (clearAddress) false else currentState.peaqAddressSet

        updateState { oldState ->
            oldState.copy(
                inputEmail = email,
                registeredEmail = newRegisteredEmail,
                userWallet = newUserWallet,
                peaqAddressSet = newAddressSet,
                emailSignature = null,
                liftOffIdHash = null,
                error = null
            )
        }
    }

    companion object {
        private const val PREF_KEY_STATE = "peaq_state_v_live_dev"
    }
}
