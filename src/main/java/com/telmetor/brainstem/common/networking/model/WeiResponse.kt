/*
 * Holds an amount, app value, entity id list and two message fields, every one nullable and
 * defaulting to null.
 */
package com.telmetor.brainstem.common.networking.model

data class WeiResponse(val amount: Double? = null, val app: String? = null, val entity_ids: List<String>? = null, val msg: String? = null, val messages: List<String>? = null) {
    override fun toString(): String {
        return "WeiResponse(amount=$amount, app=$app, entity_ids=$entity_ids, msg=$msg, messages=$messages)";
    }
}
