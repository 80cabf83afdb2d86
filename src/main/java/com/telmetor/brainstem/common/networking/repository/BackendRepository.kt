/*
 * Declares the suspend calls the app makes to its backend, grouped into devices, records, rewards,
 * addresses and auth. Each call returns its own result type, and every call outside the auth group
 * takes an access token.
 */
package com.telmetor.brainstem.common.networking.repository

interface BackendRepository {
    //Devices
    suspend fun registerDevice(accessToken: String, deviceId: String): RegisterDeviceResult

    //Records
    suspend fun uploadRecord(accessToken: String, fileData: ByteArray, fileName: String): UploadResult
    suspend fun deleteRecords(accessToken: String): DeleteRecordsResult
    suspend fun createDataShare(accessToken: String): CreateDataShareResult
    suspend fun shareDataToWallet(accessToken: String, dataShareId: String, toAddress: String): ShareDataResult

    //Rewards
    suspend fun claimRewards(accessToken: String): ClaimResult
    /**
     * In BackendRepositoryImpl, true sends an includeToday flag and false sends an "image" entity
     * type instead.
     */
    suspend fun getWei(accessToken: String, includingToday: Boolean): WeiResult
    suspend fun getTotalRewards(accessToken: String): TotalRewardsResult
    suspend fun stopDataSharing(accessToken: String): StopDataSharingResult
    //Addresses
    suspend fun setPeaqAddress(accessToken: String, peaqAddress: String): SetPeaqAddressResult

    //Auth
    suspend fun registerAddress(address: String): RegistrationResult
    suspend fun refreshToken(refreshToken: String): RefreshResult
    suspend fun getNonce(address: String): NonceResult
    suspend fun login(address: String, nonce: String, signature: String): LoginResult
}
