/*
 * Declares the wallet backend's HTTP endpoints for Retrofit as suspend functions. Each returns a
 * Retrofit Response, so callers read the status code and body themselves instead of getting an
 * exception for a non-2xx reply. Relative paths resolve against the base URL of whichever Retrofit
 * instance builds the implementation. The nonce, register and login calls carry no Authorization
 * header. Every other call takes one as a complete header string built by the caller, so any
 * scheme prefix must already be in it.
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

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface WalletApi {

    /**
     * The address goes out as the public_address query parameter, which Retrofit URL-encodes.
     */
    @GET("get-nonce")
    suspend fun getNonce(
        @Query("public_address") address: String
    ): Response<NonceResponse>

    @POST("register")
    suspend fun registerAddress(
        @Body request: RegisterRequestDto
    ): Response<RegisterResponseDto>

    @POST("login")
    @Throws(IOException::class)
    suspend fun login(@Body loginRequest: LoginRequest): Response<LoginResponse>

    @POST("refresh")
    suspend fun refreshToken(
        @Header("Authorization") authHeader: String
    ): Response<RefreshTokenResponse>

    @POST("set-peaq-address")
    suspend fun setPeaqAddress(
        @Header("Authorization") authHeader: String,
        @Body request: SetPeaqAddressRequest
    ): Response<SetPeaqAddressResponse>

    @Multipart
    @POST("api/v1/upload-record")
    suspend fun uploadRecord(
        @Header("Authorization") authHeader: String,
        @Part file: MultipartBody.Part
    ): Response<UploadResponse>


    @POST("api/v1/delete-records")
    suspend fun deleteRecords(
        @Header("Authorization") authHeader: String
    ): Response<DeleteRecordsResponse>


    /**
     * A call that omits source sends source=brainstem. Retrofit drops null query values, so
     * include_today and entity_type appear in the URL only when non-null; for example,
     * includeToday = true adds include_today=true.
     */
    @GET("api/v1/rewards")
    suspend fun getWei(
        @Header("Authorization") authHeader: String,
        @Query("source") source: String = "brainstem",
        @Query("include_today") includeToday: Boolean? = null,
        @Query("entity_type") entityType: String? = null
    ): Response<WeiResponse>

    @POST("api/v1/rewards/claim")
    suspend fun claimRewards(
        @Header("Authorization") authHeader: String,
        @Body request: ClaimRequest
    ): Response<ClaimResponse>

    @GET("api/v1/rewards/total-rewards")
    suspend fun getTotalRewards(
        @Header("Authorization") authHeader: String
    ): Response<TotalRewardsResponse>

    @POST("api/v1/devices/register")
    suspend fun registerDevice(
        @Header("Authorization") authHeader: String,
        @Body request: RegisterDeviceRequest
    ): Response<RegisterDeviceResponse>

    @POST("api/v1/metadata/create-data-share")
    suspend fun createDataShare(
        @Header("Authorization") authHeader: String
    ): Response<CreateDataShareResponse>

    /**
     * Both values travel as query parameters on a POST that has no request body.
     */
    @POST("api/v1/metadata/share-data")
    suspend fun shareDataToWallet(
        @Header("Authorization") authHeader: String,
        @Query("to_address") toAddress: String,
        @Query("data_share_id") dataShareId: String
    ): Response<ShareDataResponse>

    @POST("api/v1/metadata/stop-data-share")
    suspend fun stopDataSharing(
        @Header("Authorization") authHeader: String
    ): Response<StopDataSharingResponse>

}
