/*
 * Gson maps the snake_case keys to these nullable fields. Keys missing from the JSON, like
 * total_rewards in MockInterceptor's reply, stay null.
 */
package com.telmetor.brainstem.common.networking.model

import com.google.gson.annotations.SerializedName

data class BalanceResponseDto(
    @SerializedName("current_balance")
    val balance: String?,
    @SerializedName("total_rewards")
    val totalRewards: String?,
    @SerializedName("claimed_rewards")
    val claimedRewards: String?,
    @SerializedName("pending_rewards")
    val pendingRewards: String?,
)
