/*
 * Carries the address and token used in a balance request.
 */
package com.telmetor.brainstem.common.networking.model

data class BalanceRequestDto(
    val address: String,
    val token: String
)
