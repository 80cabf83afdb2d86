/*
 * Keeps the metadata form state in a StateFlow seeded from MetaDataRepository.loadMetaData().
 * Every field handler except updateShareData sends a copy-transform through applyStateUpdate. That
 * helper runs the transform inside the flow's atomic update and stores a copy with isLoading
 * cleared as the repository's cachedProps and as JSON in its shared preferences. It may also
 * vibrate the activity. updateShareData only changes isLoading in memory, with no saving or
 * vibration.
 */
package com.telmetor.brainstem.screens.share_metadata

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.telmetor.brainstem.common.vibrate
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class MetaDataViewModel(activity: FragmentActivity) : ViewModel() {

    private val activityRef = WeakReference(activity)

    private val _state = MutableStateFlow(MetaDataRepository.loadMetaData())
    val stateFlow = _state.asStateFlow()

    /**
     * Function-object form of a state transform, used by onShareDataChanged. It sets only
     * isShareDataEnabled, which is separate from isDataShareConsentChecked set by
     * updateDataShareConsent.
     */
    private class ShareDataChanged(private val shareData: Boolean) : (MetaDataProps) -> MetaDataProps {
        override fun invoke(state: MetaDataProps): MetaDataProps {
            return state.copy(isShareDataEnabled = shareData)
        }
    }

    private fun applyStateUpdate(update: (MetaDataProps) -> MetaDataProps) {
        _state.update { currentState ->
            val updatedState = update(currentState)
            // The transient sharing flag is never cached or persisted
            val persistedState = updatedState.copy(isLoading = false)
            MetaDataRepository.cachedProps = persistedState
            val json = MetaDataRepository.gson.toJson(persistedState)
            // apply() hands the write to SharedPreferences asynchronously, so this returns before
            // the JSON under "metadata_v1" reaches disk.
            MetaDataRepository.sharedPreferences.edit().putString(
                "metadata_v1", json,
            ).apply()
            // Skipped if the activity has already been collected or the free-text field is being
            // edited; the pulse lasts 100 ms.
            if (updatedState.additionalData == currentState.additionalData) {
                // For example, onAgeChanged("30") keeps additionalData equal and vibrates, while
                // onAdditionalDataChanged("x") after "" does not. Sending the same additionalData
                // text again does vibrate.
                activityRef.get()?.let { vibrate(it, 100L) }
            }

            // Emits the unmodified state, so isLoading stays set in memory while the saved copy
            // has it cleared.
            updatedState
        }
    }

    fun onBornGenderChanged(bornGender: String) {
        applyStateUpdate { currentState ->
            currentState.copy(bornGender = bornGender)
        }
    }

    fun onAgeChanged(age: String) {
        applyStateUpdate { currentState ->
            currentState.copy(age = age)
        }
    }

    fun onEthnicityChanged(ethnicity: String) {
        applyStateUpdate { currentState ->
            currentState.copy(ethnicity = ethnicity)
        }
    }

    fun onAdditionalDataChanged(additionalData: String) {
        applyStateUpdate { currentState ->
            currentState.copy(additionalData = additionalData)
        }
    }

    fun updateDataShareConsent(shareData: Boolean) {
        applyStateUpdate { currentState ->
            currentState.copy(isDataShareConsentChecked = shareData)
        }
    }

    fun onShareDataChanged(shareData: Boolean) {
        applyStateUpdate(ShareDataChanged(shareData))
    }

    // Updates the state only; nothing is persisted
    fun updateShareData(shareData: Boolean) {
        // A later applyStateUpdate copies from this state, so the isLoading value set here stays
        // in the emitted state until this is called again.
        _state.update { currentState ->
            currentState.copy(isLoading = shareData)
        }
    }
}
