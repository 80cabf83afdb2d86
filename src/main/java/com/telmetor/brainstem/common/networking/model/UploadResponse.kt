/*
 * Holds an id, message, status, message list and msg text, all nullable and defaulting to null.
 */
package com.telmetor.brainstem.common.networking.model

data class UploadResponse(val id: String? = null, val message: String? = null, val status: String? = null, val messages: List<String>? = null, val msg: String? = null) {
    override fun toString(): String {
        // Prints all five fields in declaration order.
        return "UploadResponse(id=$id, message=$message, status=$status, messages=$messages, msg=$msg)";
    }
}
