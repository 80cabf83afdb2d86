/*
 * Outcomes of a claim: a reward amount or a transaction hash, each stamped with device time in
 * milliseconds, or the failure cases.
 */
package com.telmetor.brainstem.common.networking.repository

sealed class ClaimResult {
    data class SuccessWithReward(val amount: Double, val tLastClaim: Long) : ClaimResult()
    data class SuccessWithTHash(val transactionHash: String?, val tLastClaim: Long) : ClaimResult()
    data object InvalidAddress : ClaimResult()
    data object TokenExpired : ClaimResult()
    data class Error(val message: String) : ClaimResult()
}
