/*
 * Holds a numeric result and msg text, both nullable and null unless given.
 */
package com.telmetor.brainstem.common.networking.model

data class TotalRewardsResponse(val result: Double? = null, val msg: String? = null) {
    override fun toString(): String {
        return "TotalRewardsResponse(result=$result, msg=$msg)"
    }
}
