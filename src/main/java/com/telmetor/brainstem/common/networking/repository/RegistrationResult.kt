/*
 * Sealed result of a registration call: success carries a nonce, while the other two outcomes
 * carry only a message.
 */
package com.telmetor.brainstem.common.networking.repository

sealed class RegistrationResult {

    data class Success(
        val nonce: String,
    ) : RegistrationResult()

    data class AlreadyExists(
        val message: String,
    ) : RegistrationResult()

    data class Error(
        val message: String,
    ) : RegistrationResult()
}
