/*
 * Delete-records reply with nullable message and msg fields, both defaulting to null.
 */
package com.telmetor.brainstem.common.networking.model

data class DeleteRecordsResponse(
    val message: String? = null,
    val msg: String? = null
)
