/*
 * Stands in for the wallet backend with an in-memory fake that delays each call and injects random
 * failures, so the registration and login flow can be exercised without a server. The implemented
 * calls share three collections. registerAddress adds an address and its nonce, getNonce reports
 * exists only for registered addresses, and login succeeds only for them. An address therefore has
 * to be registered before the other two can succeed for it. Every outcome comes from one
 * time-seeded generator, so results differ between runs and between repeated calls.
 */
package com.telmetor.brainstem.common.networking.api

import com.telmetor.brainstem.common.networking.model.ClaimRequest
import com.telmetor.brainstem.common.networking.model.ClaimResponse
import com.telmetor.brainstem.common.networking.model.CreateDataShareResponse
import com.telmetor.brainstem.common.networking.model.DeleteRecordsResponse
import com.telmetor.brainstem.common.networking.model.LoginRequest
import com.telmetor.brainstem.common.networking.model.LoginResponse
import com.telmetor.brainstem.common.networking.model.NonceResponse
import com.telmetor.brainstem.common.networking.model.RefreshTokenResponse
import com.telmetor.brainstem.common.networking.model.RegisterDeviceRequest
import com.telmetor.brainstem.common.networking.model.RegisterDeviceResponse
import com.telmetor.brainstem.common.networking.model.RegisterRequestDto
import com.telmetor.brainstem.common.networking.model.RegisterResponseDto
import com.telmetor.brainstem.common.networking.model.SetPeaqAddressRequest
import com.telmetor.brainstem.common.networking.model.SetPeaqAddressResponse
import com.telmetor.brainstem.common.networking.model.ShareDataResponse
import com.telmetor.brainstem.common.networking.model.StopDataSharingResponse
import com.telmetor.brainstem.common.networking.model.TotalRewardsResponse
import com.telmetor.brainstem.common.networking.model.UploadResponse
import com.telmetor.brainstem.common.networking.model.WeiResponse

import java.io.IOException
import java.util.UUID

import kotlinx.coroutines.delay

import kotlin.random.Random

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Response

class WalletApiMock : WalletApi {

    /**
     * Addresses added by registerAddress and emptied only by reset.
     */
    private val registeredAddresses = mutableSetOf<String>()
    /**
     * Holds one nonce per registered address, written at registration and handed back by getNonce.
     */
    private val nonceMap = mutableMapOf<String, String>()
    /**
     * Refresh tokens issued by successful logins, which isTokenValid looks up.
     */
    private val validTokens = mutableSetOf<String>()
    /**
     * Probability that the first check in getNonce, registerAddress or login injects a failure.
     * setErrorRate changes it and reset restores 0.2.
     */
    private var errorRate = 0.2  // 20% chance of random errors
    /**
     * The generator is seeded from the clock, so the failure pattern cannot be replayed across
     * runs.
     */
    private val random = Random(System.currentTimeMillis())

    override suspend fun getNonce(address: String): Response<NonceResponse> {
        delay(800) // Simulate network latency

        // Response.error builds a non-successful Response, so callers see isSuccessful as false, a
        // null body and the text in errorBody.
        if (random.nextDouble() < errorRate) {
            return Response.error(
                503,
                ResponseBody.create(null, "Service unavailable")
            )
        }

        // Unregistered addresses face a second draw. With errorRate 0.2 they get 503 for 20% of
        // calls, 500 for 0.8 × 0.3 = 24%, and not found for the remaining 56%.
        return if (registeredAddresses.contains(address)) {
            // Address exists - return nonce for login
            val nonce = nonceMap.getOrPut(address) {
                // getOrPut generates a value from 0 to 999999999 only when no nonce is stored.
                // registerAddress always stores one, so for a registered address the stored nonce
                // comes back unchanged.
                random.nextInt(1_000_000_000).toString()
            }
            Response.success(
                NonceResponse(
                    status = "exists",
                    nonce = nonce,
                    message = null
                )
            )
        } else {
            // Address not registered
            if (random.nextDouble() < 0.3) {
                // 30% chance of server error
                Response.error(
                    500,
                    ResponseBody.create(null, "Internal server error")
                )
            } else {
                // Return "not found" status
                Response.success(
                    NonceResponse(
                        status = "not found",
                        nonce = null,
                        message = "Address not registered"
                    )
                )
            }
        }
    }

    override suspend fun registerAddress(request: RegisterRequestDto): Response<RegisterResponseDto> {
        delay(1000) // Simulate network latency

        if (random.nextDouble() < errorRate) {
            return Response.error(
                500,
                ResponseBody.create(null, "Server error")
            )
        }

        // A repeat registration reports failed but returns the nonce already stored. That nonce is
        // present because the set and the map are only ever added to together below.
        return if (registeredAddresses.contains(request.public_address)) {
            // Address already registered
            Response.success(
                RegisterResponseDto(
                    status = "failed",
                    message = "already exists",
                    nonce = nonceMap[request.public_address]
                )
            )
        } else {
            // Register new address
            registeredAddresses.add(request.public_address)
            // Each new registration gets its own fresh nonce, kept until reset.
            val nonce = random.nextInt(1_000_000_000).toString()
            nonceMap[request.public_address] = nonce

            Response.success(
                RegisterResponseDto(
                    status = "success",
                    message = "Registration successful",
                    nonce = nonce
                )
            )
        }
    }

    @Throws(IOException::class)
    override suspend fun login(request: LoginRequest): Response<LoginResponse> {
        delay(1200) // Simulate network latency

        // Unlike the other two calls, an injected failure here is a thrown IOException rather than
        // an error Response, so callers must catch it.
        if (random.nextDouble() < errorRate) {
            throw IOException("Connection timeout")
        }

        val address = request.public_address
        val storedNonce = nonceMap[address]

        // Only the address is examined, and the invalid-signature branch is a random draw that
        // ignores the request content. With errorRate 0.2, a registered address logs in
        // successfully 0.8 × 0.9 = 72% of the time.
        return when {
            !registeredAddresses.contains(address) -> {
                // Address not registered
                Response.success(
                    LoginResponse(
                        status = "error",
                        access_token = "wueyrywey",
                        refresh_token = "uwyteryweor",
                        message = "Address not registered"
                    )
                )
            }
            random.nextDouble() < 0.1 -> {
                // 10% chance of invalid signature
                Response.success(
                    LoginResponse(
                        status = "error",
                        access_token = "wueyrywey",
                        refresh_token = "uwyteryweor",
                        message = "Invalid signature"
                    )
                )
            }
            else -> {
                // Successful login
                val token = UUID.randomUUID().toString()
                // Only the generated refresh token is recorded, so isTokenValid recognises that
                // value and not the access_token value.
                validTokens.add(token)

                Response.success(
                    LoginResponse(
                        status = "success",
                        access_token = "wueyrywey",
                        refresh_token = token,
                        message = null
                    )
                )
            }
        }
    }

    override suspend fun refreshToken(authHeader: String): Response<RefreshTokenResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun setPeaqAddress(
        authHeader: String,
        request: SetPeaqAddressRequest
    ): Response<SetPeaqAddressResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun uploadRecord(authHeader: String, file: MultipartBody.Part): Response<UploadResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun deleteRecords(authHeader: String): Response<DeleteRecordsResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun getWei(
        authHeader: String,
        source: String,
        includeToday: Boolean?,
        entityType: String?
    ): Response<WeiResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun claimRewards(
        authHeader: String,
        request: ClaimRequest
    ): Response<ClaimResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun getTotalRewards(authHeader: String): Response<TotalRewardsResponse> {
        TODO("Not yet implemented")
    }
    override suspend fun registerDevice(
        authHeader: String,
        request: RegisterDeviceRequest
    ): Response<RegisterDeviceResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun createDataShare(authHeader: String): Response<CreateDataShareResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun shareDataToWallet(
        authHeader: String,
        toAddress: String,
        dataShareId: String
    ): Response<ShareDataResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun stopDataSharing(authHeader: String): Response<StopDataSharingResponse> {
        TODO("Not yet implemented")
    }

    // Helper methods
    fun reset() {
        // Returns to a state with nothing registered and the default error rate. The random
        // generator keeps its sequence.
        registeredAddresses.clear()
        nonceMap.clear()
        validTokens.clear()
        errorRate = 0.2
    }

    fun setErrorRate(rate: Double) {
        // Out-of-range values throw IllegalArgumentException. A rate of 1.0 makes every injected
        // check fail, since nextDouble is always below 1.0. A rate of 0.0 turns those checks off
        // but leaves the fixed 30% and 10% draws in getNonce and login.
        require(rate in 0.0..1.0) { "Error rate must be between 0.0 and 1.0" }
        errorRate = rate
    }

    /**
     * True only for refresh tokens issued by a successful login since the last reset.
     */
    fun isTokenValid(token: String): Boolean = validTokens.contains(token)
}
