/*
 * Models the outcomes of a token refresh; only Success carries data, the new access token.
 */
package com.telmetor.brainstem.common.networking.repository

sealed class RefreshResult {

    data class Success(
        val accessToken: String,
    ) : RefreshResult()

    data object TokenExpired : RefreshResult()

    data class Error(
        val message: String,
    ) : RefreshResult()
}
