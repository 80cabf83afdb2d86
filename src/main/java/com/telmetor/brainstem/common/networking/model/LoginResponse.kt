/*
 * Holds a login reply: a required status, plus nullable access token, refresh token and message.
 */
package com.telmetor.brainstem.common.networking.model

data class LoginResponse(
    val status: String,
    val access_token: String?,
    val refresh_token: String?,
    val message: String?
)
