/*
 * Sealed result in which success carries claimableRewards as a Double, and the other cases are an
 * expired token or an error message.
 */
package com.telmetor.brainstem.common.networking.repository

sealed class WeiResult {
    data class Success(val claimableRewards: Double) : WeiResult()
    data object TokenExpired : WeiResult()
    data class Error(val message: String) : WeiResult()
}
