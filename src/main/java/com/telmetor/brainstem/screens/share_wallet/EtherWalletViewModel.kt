/*
 * Drives a wallet screen: on creation it starts a refresh and registers itself as the repository's
 * primary observer, and the UI can later call refresh or claimRewards. Both operations run in
 * viewModelScope and share one in-progress flag, so their guarded bodies never overlap. Each marks
 * the inherited wallet state as loading, calls the inherited connectivity object, writes the
 * returned props back and reports any returned error through MessageDispatcher. Reading, saving
 * and observer registration go through the WalletRepository singleton.
 */
package com.telmetor.brainstem.screens.share_wallet

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.telmetor.brainstem.common.crypto.WState
import com.telmetor.brainstem.common.crypto.WalletProps
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.common.crypto.WalletRepositoryObserver
import com.telmetor.brainstem.common.networking.toErrorMessage
import com.telmetor.brainstem.screens.common.MessageDispatcher
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class EtherWalletViewModel : WalletViewModel() {

    private val logTag = "EtherWalletViewModel"
    /**
     * Shared by refresh and claimRewards; a call that finds it already true is dropped, not
     * queued, so a tap during a running refresh does nothing.
     */
    private val refreshOrClaimInProgress = lazy { AtomicBoolean(false) }

    init {
        // Initial wallet refresh
        refresh()
        // The repository holds this only through a WeakReference, so registering does not keep the
        // view model alive after it is cleared.
        setObserver(this)
    }

    fun refresh() {
        viewModelScope.launch {
            var acquired = false
            try {
                // Example: with the flag false, compareAndSet sets it to true and returns true; a
                // second call while this one runs sees true, gets false and only logs.
                acquired = refreshOrClaimInProgress.value.compareAndSet(false, true)
                if (acquired) {
                    Log.d(logTag, "Starting refresh")
                    mutableWalletState.update { it.copy(isLoading = true, error = null) }
                    // Passes the state snapshot taken after the loading update above.
                    walletConnectivity.value.fetchRewards(mutableWalletState.value)
                        .also { response ->
                            response.walletProps.also { newProps ->
                                updateWalletState({ newProps.copy(isLoading = false, error = null) }, true)
                                if (newProps.hasError) {
                                    MessageDispatcher.dispatchMessage("Error", "Failed to fetch wallet balance: ${newProps.error}")
                                }
                            }
                        }
                } else {
                    Log.d(logTag, "Refresh or Claim is already in progress")
                }
            } catch (e: Exception) {
                // Thrown failures end loading and store the message in state; unlike a returned
                // error, no dispatcher message is shown.
                val errorMessage = e.toErrorMessage()
                mutableWalletState.update { it.copy(isLoading = false, error = errorMessage) }
            } finally {
                Log.d(logTag, "Refresh completed")
                // Only the operation that took the flag releases it
                if (acquired) refreshOrClaimInProgress.value.set(false)
                // Runs on every refresh call, including skipped and failed ones.
                lastUpdated = System.currentTimeMillis()
            }
        }
    }

    fun claimRewards() {
        viewModelScope.launch {
            var acquired = false
            try {
                acquired = refreshOrClaimInProgress.value.compareAndSet(false, true)
                if (acquired) {
                    Log.d(logTag, "Starting claim rewards")
                    mutableWalletState.update { it.copy(isLoading = true, error = null) }
                    // Same flow as refresh, but asks for the CLAIM_REWARD state operation and does
                    // not touch lastUpdated.
                    walletConnectivity.value.performStateOperation(mutableWalletState.value, WState.CLAIM_REWARD)
                        .also { response ->
                            response.walletProps.also { newProps ->
                                updateWalletState({ newProps.copy(isLoading = false, error = null) }, true)
                                if (newProps.hasError) {
                                    MessageDispatcher.dispatchMessage("Error", "Failed to claim rewards: ${newProps.error}")
                                }
                            }
                        }
                } else {
                    Log.d(logTag, "Refresh or Claim is already in progress")
                }
            } catch (e: Exception) {
                val errorMessage = e.toErrorMessage()
                mutableWalletState.update { it.copy(isLoading = false, error = errorMessage) }
            } finally {
                Log.d(logTag, "Claim completed")
                // Only the operation that took the flag releases it
                if (acquired) refreshOrClaimInProgress.value.set(false)
            }
        }
    }

    override fun getWalletProps() = WalletRepository.run { getCachedWallet() }

    override fun saveWalletProps(walletProps: WalletProps) = WalletRepository.run { saveCurrentWallet(walletProps, false) }

    override fun setObserver(observer: WalletRepositoryObserver?) = WalletRepository.run { primaryObserver = WeakReference(observer) }
}
