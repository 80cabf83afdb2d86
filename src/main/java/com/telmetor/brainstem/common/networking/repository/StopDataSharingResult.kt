/*
 * Three-way result of stopping data sharing: success, an expired token, or a failure with its
 * message.
 */
package com.telmetor.brainstem.common.networking.repository

sealed class StopDataSharingResult {
    data object Success : StopDataSharingResult()
    data object TokenExpired : StopDataSharingResult()
    data class Error(val message: String) : StopDataSharingResult()
}
