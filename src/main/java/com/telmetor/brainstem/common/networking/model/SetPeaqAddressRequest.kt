/*
 * Holds the single non-null peaq address value to set.
 */
package com.telmetor.brainstem.common.networking.model

data class SetPeaqAddressRequest(
    val peaq_address: String
)
