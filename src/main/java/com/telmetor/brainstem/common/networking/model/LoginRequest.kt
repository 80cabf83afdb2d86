/*
 * Login payload of address and signature; source defaults to brainstem.
 */
package com.telmetor.brainstem.common.networking.model

data class LoginRequest(
    val public_address: String,
    val signature: String,
    val source: String = "brainstem"
)
