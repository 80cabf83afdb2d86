/*
 * Nonce lookup outcome. NotFound stands for a "not found" status and is kept apart from Error.
 */
package com.telmetor.brainstem.common.networking.repository

sealed class NonceResult {
    data class Success(val nonce: String) : NonceResult()
    data class NotFound(val message: String) : NonceResult()
    data class Error(val message: String) : NonceResult()
}
