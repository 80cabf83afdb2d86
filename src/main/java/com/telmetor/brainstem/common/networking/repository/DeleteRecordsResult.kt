/*
 * Outcome of deleting all of the account's records; only Error carries text.
 */
package com.telmetor.brainstem.common.networking.repository

sealed class DeleteRecordsResult {
    data object Success : DeleteRecordsResult()
    data object TokenExpired : DeleteRecordsResult()
    data class Error(val message: String) : DeleteRecordsResult()
}
