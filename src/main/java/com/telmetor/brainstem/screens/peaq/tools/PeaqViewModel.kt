/*
 * Drives an email-registration screen: the UI sends input changes and register, unregister or
 * update requests, and this class turns them into calls on the repository's controller. All screen
 * data lives in the repository's state flow, which is exposed unchanged. Each public async method
 * launches a coroutine in viewModelScope that sets the loading flag, runs a private suspend step
 * and clears the flag in a finally block. A request is dropped while loading is true. Failures are
 * written into the state's error field and shown to the user through MessageDispatcher.
 */
package com.telmetor.brainstem.screens.peaq.tools

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.screens.common.MessageDispatcher
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PeaqViewModel(
    private val peaqRepo: PeaqRepository, private val deviceName: String
) : ViewModel() {

    private companion object {
        const val TAG = "PeaqViewModel"
    }

    // observe the screen state
    val state = peaqRepo.state

    // loading state to discard repeated calls while an operation is running
    private val loading = MutableStateFlow(false)
    /**
     * Read-only view of the loading flag, so only this class can change it.
     */
    val isLoading: StateFlow<Boolean> = loading

    // called whenever inputEmail text is updated
    fun onInputEmailChange(email: String) {
        viewModelScope.launch {
            peaqRepo.updateState { it.copy(inputEmail = email) }
        }
    }

    // registers the input email through the controller (create or update)
    private suspend fun registerEmail() {
        if (!isValidEmail(peaqRepo.currentState.inputEmail)) return
        try {
            val operation = if (peaqRepo.currentState.registeredEmail != null)
                PeaqController.DidOperation.UPDATE
            else
                PeaqController.DidOperation.CREATE

            peaqRepo.controller.performOperation(deviceName, null, operation, false, false)
            // registeredEmail is copied from inputEmail only after performOperation returns
            // without throwing, so a failed call leaves the old value in place.
            peaqRepo.updateState {
                it.copy(registeredEmail = it.inputEmail)
            }
        } catch (e: PeaqOperationException) {
            peaqRepo.updateState {
                it.copy(error = e.formatMessage())
            }

            Log.e(TAG, "PeaqOperationException: ${e.formatMessage()}")
            MessageDispatcher.show(
                "Email registration error",
                e.formatMessage()
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the generic catch so that cancelling viewModelScope
            // still stops the coroutine instead of being reported as a registration error.
            throw e
        } catch (e: Exception) {
            peaqRepo.updateState {
                it.copy(error = "${e::class.java.simpleName}: ${e.message}")
            }

            MessageDispatcher.show(
                "Email registration error",
                e.message.toString()
            )
        }
    }

    private suspend fun unregisterEmail() {
        if (!isValidEmail(state.value.registeredEmail)) return
        try {
            peaqRepo.resetEmailRegistration(email = null, clearRegistered = false)
            peaqRepo.controller.unregisterEmail()

            // registeredEmail is cleared only after both the repository reset and the controller
            // call succeed.
            peaqRepo.updateState {
                it.copy(registeredEmail = null)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            peaqRepo.updateState {
                it.copy(error = e.message)
            }

            // error messages
            MessageDispatcher.show(
                "Error during unregistering",
                e.message.toString()
            )
        }
    }

    fun registerEmailAsync() {
        // An empty registeredDeviceId in the cached wallet means no device is registered yet, so
        // email registration is refused before any loading state is touched.
        if (WalletRepository.getCachedWallet().registeredDeviceId.isEmpty()) {
            MessageDispatcher.show("Registration failed", "Please register your device first.")
            return
        }

        // discard if another call is already in process
        if (loading.value) return

        // launch coroutine
        viewModelScope.launch {
            setLoading(true)
            try {
                registerEmail()
            } finally {
                setLoading(false)
            }
        }
    }

    fun unregisterEmailAsync() {
        // discard if another call is already in process
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)
            try {
                unregisterEmail()
            } finally {
                setLoading(false)
            }
        }
    }

    fun updateRegisteredEmailAsync() {
        // discard if any of the two emails is not valid or a call is already in process
        // discard if inputEmail is identical to current already registered email
        if (!isValidEmail(state.value.inputEmail) ||
            !isValidEmail(state.value.registeredEmail) ||
            loading.value ||
            state.value.inputEmail == state.value.registeredEmail
        ) return

        // launch coroutine
        viewModelScope.launch {
            setLoading(true)
            try {
                // The repository is reset with the new input email first. registerEmail then runs
                // only if that reset recorded no error, and it picks UPDATE or CREATE from
                // whatever registeredEmail the reset left.
                peaqRepo.resetEmailRegistration(state.value.inputEmail, false)
                if (peaqRepo.currentState.error == null)
                    registerEmail()
            } finally {
                setLoading(false)
            }
        }
    }

    fun doNothing() {}

    private fun setLoading(value: Boolean) {
        loading.value = value
    }
}
