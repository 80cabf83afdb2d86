/*
 * Holds a reply carrying a required status, plus a nullable nonce and message.
 */
package com.telmetor.brainstem.common.networking.model

data class NonceResponse(
    val status: String,
    val nonce: String?,
    val message: String?
)
