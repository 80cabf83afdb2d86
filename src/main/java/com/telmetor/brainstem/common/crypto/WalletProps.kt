/*
 * Holds one wallet's keys, login tokens, reward amounts and data-token state as an immutable value
 * that is changed by copying and stored as JSON. Gson skips the fields marked @Transient, so only
 * the other fields survive a save and reload.
 */
package com.telmetor.brainstem.common.crypto

data class WalletProps(
    val address: String = "",
    val mnemonicPhrase: String = "",
    @Transient val password: String = "",
    val publicKey: String = "",
    val privateKey: String = "",
    @Transient val isLoading: Boolean = false,
    val registeredKey: String = "",
    @Transient val nonce: String = "",
    val refresh_token :String = "",
    @Transient val access_token :String = "",
    @Transient val error: String? = null,
    @Transient val claimableRewards: Double = 0.0,
    @Transient val claimedRewards: Double = 0.0,
    val tLastClaim: Long = 0,
    val lastUploadFileId: String = "",
    val registeredDeviceId: String = "",
    val dataShareAddress: String = "",
    val dataNftAddr: String = "",
    val dataShareId: String = "",
    val dataTokenAddr: String = "",
    val tokenStatus : TokenStatus = TokenStatus.NO_DEVICE,
    val mintTx : String = "",
) {
    /**
     * True only when error is non-null and non-empty, so an empty string counts as no error.
     */
    val hasError: Boolean get() = error?.isNotEmpty() == true
    val noError: Boolean get() = !hasError
    val totalRewards: Double get() = claimedRewards + claimableRewards
    val currentAmount: Double get() = claimedRewards

    companion object
}
