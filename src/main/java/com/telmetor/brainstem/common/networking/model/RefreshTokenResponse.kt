/*
 * Reply to a token refresh; either field may be null when absent.
 */
package com.telmetor.brainstem.common.networking.model

data class RefreshTokenResponse(
    val access_token: String?,
    val msg: String?
)
