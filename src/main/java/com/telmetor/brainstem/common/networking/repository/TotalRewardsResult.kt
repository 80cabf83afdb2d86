/*
 * Sealed result in which success carries the claimed rewards as a Double, beside the expired-token
 * and error-message cases.
 */
package com.telmetor.brainstem.common.networking.repository

sealed class TotalRewardsResult {
    data class Success(val claimedRewards: Double) : TotalRewardsResult()
    data object TokenExpired : TotalRewardsResult()
    data class Error(val message: String) : TotalRewardsResult()
}
