/*
 * Reply to registration; status, message and nonce may each be null.
 */
package com.telmetor.brainstem.common.networking.model

data class RegisterResponseDto(
    val status: String?,
    val message: String?,
    val nonce: String?
)
