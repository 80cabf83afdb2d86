/*
 * Login outcome. Success holds both tokens, which the repository requires to be non-blank.
 */
package com.telmetor.brainstem.common.networking.repository

sealed class LoginResult {
    data class Success(val refresh_token: String, val access_token: String) : LoginResult()
    data class Error(val message: String) : LoginResult()
}
