/*
 * Outcome of creating a data share. Success carries the three values that the response's result
 * must all supply.
 */
package com.telmetor.brainstem.common.networking.repository

sealed class CreateDataShareResult {
    data class Success(
        val dataNftAddress: String,
        val dataShareId: String,
        val dataTokenAddress: String
    ) : CreateDataShareResult()

    data object TokenExpired : CreateDataShareResult()
    data class Error(val message: String) : CreateDataShareResult()
}
