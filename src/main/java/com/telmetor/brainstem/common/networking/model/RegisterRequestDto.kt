/*
 * Holds the non-null public address sent when registering.
 */
package com.telmetor.brainstem.common.networking.model

data class RegisterRequestDto(
    val public_address: String
)
