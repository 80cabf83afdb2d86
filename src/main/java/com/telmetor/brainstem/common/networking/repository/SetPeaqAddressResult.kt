/*
 * Outcome of setting a peaq address; only the Error case carries data, a message.
 */
package com.telmetor.brainstem.common.networking.repository

sealed class SetPeaqAddressResult {

    data object Success : SetPeaqAddressResult()

    data object TokenExpired : SetPeaqAddressResult()

    data class Error(
        val message: String,
    ) : SetPeaqAddressResult()
}
