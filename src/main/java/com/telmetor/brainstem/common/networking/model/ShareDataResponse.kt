/*
 * Holds a string-to-string result map plus two message fields, each nullable and null by default.
 */
package com.telmetor.brainstem.common.networking.model

data class ShareDataResponse(val result: Map<String, String>? = null, val messages: List<String>? = null, val msg: String? = null) {
    override fun toString(): String {
        return "ShareDataResponse(result=$result, messages=$messages, msg=$msg)";
    }
}
