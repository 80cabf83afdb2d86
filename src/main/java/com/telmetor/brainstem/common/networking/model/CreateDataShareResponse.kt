/*
 * Data-share creation reply; each field is nullable with a null default.
 */
package com.telmetor.brainstem.common.networking.model

data class CreateDataShareResponse(
    val result: Map<String, String>? = null,
    val messages: List<String>? = null,
    val msg: String? = null
)
