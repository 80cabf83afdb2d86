/*
 * Outcome of a data share: success returns the share id and mint transaction; otherwise the token
 * expired or an error occurred.
 */
package com.telmetor.brainstem.common.networking.repository

sealed class ShareDataResult {

    data class Success(
        val dataShareId: String,
        val mintTx: String,
    ) : ShareDataResult()

    data object TokenExpired : ShareDataResult()

    data class Error(
        val message: String,
    ) : ShareDataResult()
}
