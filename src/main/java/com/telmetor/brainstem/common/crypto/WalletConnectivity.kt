/*
 * Runs a queue of wallet steps against the backend while keeping an access token valid.
 * performWalletOperation takes the steps in order under one mutex, and each step goes through
 * withAccess. withAccess gets a token first when none is held, runs operate, and on a null
 * (expired token) refreshes or logs in once and retries. login gets a nonce for the 0x-prefixed
 * address, or registers the address to get one, then signs it with the private key. Each step
 * returns a copy of WalletProps, and an error in it stops the queue.
 */
package com.telmetor.brainstem.common.crypto

import com.telmetor.brainstem.common.networking.repository.ClaimResult
import com.telmetor.brainstem.common.networking.repository.CreateDataShareResult
import com.telmetor.brainstem.common.networking.repository.DeleteRecordsResult
import com.telmetor.brainstem.common.networking.repository.LoginResult
import com.telmetor.brainstem.common.networking.repository.NonceResult
import com.telmetor.brainstem.common.networking.repository.RefreshResult
import com.telmetor.brainstem.common.networking.repository.RegisterDeviceResult
import com.telmetor.brainstem.common.networking.repository.RegistrationResult
import com.telmetor.brainstem.common.networking.repository.RepositoryModule
import com.telmetor.brainstem.common.networking.repository.ShareDataResult
import com.telmetor.brainstem.common.networking.repository.StopDataSharingResult
import com.telmetor.brainstem.common.networking.repository.TotalRewardsResult
import com.telmetor.brainstem.common.networking.repository.UploadResult
import com.telmetor.brainstem.common.networking.repository.WeiResult
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

/**
 * Runs wallet steps against the backend: logs in with the wallet's signature when there is no
 * access token, refreshes (or logs in again) when the token has expired, then runs the step.
 * Results carry the updated props; a failure is in props.error and the state is the failed step.
 */
object WalletConnectivity {
    val instance: WalletConnectivity get() = this

    /**
     * A getter, so each call uses whatever RepositoryModule.backend holds at that moment.
     */
    private val backend get() = RepositoryModule.backend

    /**
     * One login at a time: the backend consumes a nonce with each login.
     */
    private val mutex = Mutex()

    /**
     * Passes null params, so only steps that read no params fit here; UPLOAD_FILE and
     * REGISTER_DEVICE cast params.
     */
    suspend fun performStateOperation(props: WalletProps, desiredState: WState): WalletOpResult =
        performWalletOperation(props, ArrayDeque<WState>().apply { addLast(desiredState) }, null)

    suspend fun fetchRewards(props: WalletProps): WalletOpResult =
        performStateOperation(props, WState.FETCH_REWARDS)

    /**
     * Uploads to the wallet's account and keeps the resulting props (tokens, file id).
     */
    suspend fun uploadRecordedData(fileName: String, data: ByteArray, encrypt: Boolean): WalletOpResult {
        // Starts from the cached wallet, not from caller props, and saves the props after the step
        // back, including new tokens, the file id or an error.
        val result = performWalletOperation(
            WalletRepository.getCachedWallet(),
            ArrayDeque<WState>().apply { addLast(WState.UPLOAD_FILE) },
            OperationParams.UploadFile(data, fileName)
        )
        WalletRepository.saveCurrentWallet(result.walletProps, false)
        return result
    }

    /**
     * Runs the states in order and stops at the first that fails.
     */
    suspend fun performWalletOperation(
        props: WalletProps,
        states: ArrayDeque<WState>,
        params: OperationParams?
    ): WalletOpResult = mutex.withLock {
        // Clears an earlier error first; otherwise noError would be false and no step would run.
        var current = props.copy(error = null)
        // Stays NONE for an empty queue. Otherwise it is the last step taken, so for
        // [REGISTER_DEVICE, CREATE_DATA_SHARE] with a failed registration the result reports
        // REGISTER_DEVICE.
        var state = WState.NONE
        while (states.isNotEmpty() && current.noError) {
            // Removes from the caller's deque, so after a failure the steps that did not run are
            // still in it.
            state = states.removeFirst()
            current = withAccess(current) { operate(state, it, params) }
        }
        WalletOpResult(state, current)
    }

    /**
     * operation returns null when the access token has expired.
     */
    private suspend fun withAccess(props: WalletProps, operation: suspend (WalletProps) -> WalletProps?): WalletProps {
        var current = props
        // With no access token, one is got by refresh or login before the step, and a failure
        // there returns without running it.
        if (current.access_token.isEmpty()) {
            current = refreshOrLogin(current)
            if (current.hasError) return current
        }
        // Any non-null result, success or error, is final; only null means the token expired.
        operation(current)?.let { return it }
        // The expired token is cleared, so if refresh and login both fail the returned props hold
        // no access token, and the next call starts by getting one.
        current = refreshOrLogin(current.copy(access_token = ""))
        if (current.hasError) return current
        // Only one retry: a second null gives the expired-token error.
        return operation(current) ?: current.copy(error = "Token has expired")
    }

    private suspend fun refreshOrLogin(props: WalletProps): WalletProps {
        // A refresh token is tried first. Any refresh result other than Success falls through to a
        // full login, which replaces both tokens when it succeeds.
        if (props.refresh_token.isNotEmpty()) {
            val result = backend.refreshToken(props.refresh_token)
            // A refresh updates only access_token; refresh_token is kept.
            if (result is RefreshResult.Success) return props.copy(access_token = result.accessToken)
        }
        return login(props)
    }

    private suspend fun login(props: WalletProps): WalletProps {
        // Without both a stored address and a private key no signature can be made.
        if (props.address.isEmpty() || props.privateKey.isEmpty()) return props.copy(error = "No wallet")
        // Each backend call here takes the stored address with a 0x prefix.
        val address = "0x${props.address}"
        // An address the backend does not know is registered, and the registration supplies the
        // nonce. AlreadyExists from that registration is reported as an error.
        val nonce = when (val result = backend.getNonce(address)) {
            is NonceResult.Success -> result.nonce
            is NonceResult.Error -> return props.copy(error = result.message)
            is NonceResult.NotFound -> when (val registration = backend.registerAddress(address)) {
                is RegistrationResult.Success -> registration.nonce
                is RegistrationResult.AlreadyExists -> return props.copy(error = registration.message)
                is RegistrationResult.Error -> return props.copy(error = registration.message)
            }
        }
        // The signed nonce is exchanged for both tokens, and the nonce is kept in props alongside
        // them.
        return when (val result = backend.login(address, nonce, sign(nonce, props.privateKey))) {
            is LoginResult.Success -> props.copy(
                nonce = nonce,
                access_token = result.access_token,
                refresh_token = result.refresh_token
            )
            is LoginResult.Error -> props.copy(error = result.message)
        }
    }

    /**
     * The nonce text signed as an Ethereum personal message: hex of r, s and v.
     */
    private fun sign(nonce: String, privateKey: String): String {
        // The private key hex is read as a number to rebuild the key pair.
        val keyPair = ECKeyPair.create(Numeric.toBigInt(privateKey))
        // signPrefixedMessage adds the Ethereum signed-message prefix and hashes before signing.
        val signature = Sign.signPrefixedMessage(nonce.toByteArray(Charsets.UTF_8), keyPair)
        // r and s are 32 bytes each and v is one byte, so the result is 0x followed by 130 hex
        // digits.
        return Numeric.toHexString(signature.r + signature.s + signature.v)
    }

    /**
     * Returns a copy of props on success or with error set, and null only when the backend answers
     * TokenExpired, so withAccess can refresh and retry.
     */
    private suspend fun operate(state: WState, props: WalletProps, params: OperationParams?): WalletProps? {
        val token = props.access_token
        return when (state) {
            WState.NONE -> props
            WState.UPLOAD_FILE -> {
                // performWalletOperation hands the same params to every step in a queue.
                val file = params as OperationParams.UploadFile
                when (val result = backend.uploadRecord(token, file.fileContent, file.fileName)) {
                    is UploadResult.Success -> props.copy(lastUploadFileId = result.fileId)
                    UploadResult.TokenExpired -> null
                    is UploadResult.Error -> props.copy(error = result.message)
                }
            }
            WState.FETCH_REWARDS -> {
                // An expiry or error from getWei returns at once, so getTotalRewards runs only
                // after the claimable amount is known.
                val claimable = when (val result = backend.getWei(token, true)) {
                    is WeiResult.Success -> result.claimableRewards
                    WeiResult.TokenExpired -> return null
                    is WeiResult.Error -> return props.copy(error = result.message)
                }
                // Both amounts are stored only when both calls succeed.
                when (val result = backend.getTotalRewards(token)) {
                    is TotalRewardsResult.Success -> props.copy(
                        claimableRewards = claimable,
                        claimedRewards = result.claimedRewards
                    )
                    TotalRewardsResult.TokenExpired -> null
                    is TotalRewardsResult.Error -> props.copy(error = result.message)
                }
            }
            // With claimed 2.0 and claimable 0.5, SuccessWithReward of 0.4 gives claimed 2.4,
            // while SuccessWithTHash adds the stored 0.5 for 2.5. Both set claimable to 0.0.
            WState.CLAIM_REWARD -> when (val result = backend.claimRewards(token)) {
                is ClaimResult.SuccessWithReward -> props.copy(
                    claimedRewards = props.claimedRewards + result.amount,
                    claimableRewards = 0.0,
                    tLastClaim = result.tLastClaim
                )
                is ClaimResult.SuccessWithTHash -> props.copy(
                    claimedRewards = props.claimedRewards + props.claimableRewards,
                    claimableRewards = 0.0,
                    tLastClaim = result.tLastClaim
                )
                ClaimResult.InvalidAddress -> props.copy(error = "Not valid address")
                ClaimResult.TokenExpired -> null
                is ClaimResult.Error -> props.copy(error = result.message)
            }
            WState.REGISTER_DEVICE -> {
                val deviceId = (params as OperationParams.RegisterDevice).deviceId
                // A device that is already registered is handled like a new registration: either
                // way the returned id is stored and the status becomes PROCESSING.
                when (val result = backend.registerDevice(token, deviceId)) {
                    is RegisterDeviceResult.Success ->
                        props.copy(registeredDeviceId = result.deviceId, tokenStatus = TokenStatus.PROCESSING)
                    is RegisterDeviceResult.AlreadyRegistered ->
                        props.copy(registeredDeviceId = result.deviceId, tokenStatus = TokenStatus.PROCESSING)
                    RegisterDeviceResult.TokenExpired -> null
                    is RegisterDeviceResult.DeviceRegisteredToAnotherUser -> props.copy(error = result.message)
                    is RegisterDeviceResult.DeviceDoesNotExist -> props.copy(error = result.message)
                    is RegisterDeviceResult.Error -> props.copy(error = result.message)
                }
            }
            // On success this stores the share's NFT address, id and token address and marks the
            // token READY.
            WState.CREATE_DATA_SHARE -> when (val result = backend.createDataShare(token)) {
                is CreateDataShareResult.Success -> props.copy(
                    dataNftAddr = result.dataNftAddress,
                    dataShareId = result.dataShareId,
                    dataTokenAddr = result.dataTokenAddress,
                    tokenStatus = TokenStatus.READY
                )
                CreateDataShareResult.TokenExpired -> null
                is CreateDataShareResult.Error -> props.copy(error = result.message)
            }
            WState.SHARE_DATA_TO_WALLET -> {
                // Shares to the wallet's own address, using the dataShareId stored by an earlier
                // CREATE_DATA_SHARE.
                val toAddress = "0x${props.address}"
                when (val result = backend.shareDataToWallet(token, props.dataShareId, toAddress)) {
                    is ShareDataResult.Success -> props.copy(dataShareAddress = toAddress, mintTx = result.mintTx)
                    ShareDataResult.TokenExpired -> null
                    is ShareDataResult.Error -> props.copy(error = result.message)
                }
            }
            WState.STOP_SHARE_DATA -> when (val result = backend.stopDataSharing(token)) {
                // Stopping clears the share address and mint transaction stored by
                // SHARE_DATA_TO_WALLET.
                StopDataSharingResult.Success -> props.copy(dataShareAddress = "", mintTx = "")
                StopDataSharingResult.TokenExpired -> null
                is StopDataSharingResult.Error -> props.copy(error = result.message)
            }
            WState.DELETE_RECORDS -> when (val result = backend.deleteRecords(token)) {
                // Deletion changes no props.
                DeleteRecordsResult.Success -> props
                DeleteRecordsResult.TokenExpired -> null
                is DeleteRecordsResult.Error -> props.copy(error = result.message)
            }
        }
    }
}
