/*
 * Upload outcome in which success carries the fileId and the tLastClaim Long, and the other cases
 * are an expired token or an error message.
 */
package com.telmetor.brainstem.common.networking.repository

sealed class UploadResult {
    data class Success(val fileId: String, val tLastClaim: Long) : UploadResult()
    data object TokenExpired : UploadResult()
    data class Error(val message: String) : UploadResult()
}
