/*
 * State record that the repository saves to preferences as Gson JSON, plus an email format check.
 */
package com.telmetor.brainstem.screens.peaq.tools

import android.util.Patterns

/**
 * Gson skips transient fields, so error is never persisted.
 */
data class PeaqState(
    val inputEmail: String? = null,
    val registeredEmail: String? = null,
    val userWallet: WalletTriad? = null,
    val machWallet: WalletTriad? = null,
    val peaqAddressSet: Boolean = false,
    val emailSignature: String? = null,
    val liftOffIdHash: String? = null,
    @Transient val error: String? = null
)
/**
 * Null gives false; otherwise the whole string must match the platform email pattern.
 */
fun isValidEmail(email: String?): Boolean {
    if (email == null) return false
    return Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
