/*
 * Claim reply with all fields nullable and defaulting to null.
 */
package com.telmetor.brainstem.common.networking.model

data class ClaimResponse(
    val transaction_hash: String? = null,
    val msg: String? = null,
    val messages: List<String>? = null
)
