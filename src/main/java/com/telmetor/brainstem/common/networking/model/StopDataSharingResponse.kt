/*
 * Holds a string result plus a message list and msg text, each defaulting to null.
 */
package com.telmetor.brainstem.common.networking.model

data class StopDataSharingResponse(val result: String? = null, val messages: List<String>? = null, val msg: String? = null)  {
    override fun toString(): String {
        return "StopDataSharingResponse(result=$result, messages=$messages, msg=$msg)"
    }
}
