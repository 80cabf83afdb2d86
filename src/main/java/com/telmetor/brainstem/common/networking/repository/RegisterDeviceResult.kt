package com.telmetor.brainstem.common.networking.repository

/**
 * Sealed, so a when over these results must cover all six outcomes, including both ownership
 * failures.
 */
sealed class RegisterDeviceResult {

    data class Success(
        val deviceId: String,
    ) : RegisterDeviceResult()

    /**
     * Carries a deviceId just as Success does.
     */
    data class AlreadyRegistered(
        val deviceId: String,
    ) : RegisterDeviceResult()

    data object TokenExpired : RegisterDeviceResult()

    /** Device was registered to a different user. */
    data class DeviceRegisteredToAnotherUser(
        val message: String,
    ) : RegisterDeviceResult()

    /** Device does not exist in backend. */
    data class DeviceDoesNotExist(
        val message: String,
    ) : RegisterDeviceResult()

    data class Error(
        val message: String,
    ) : RegisterDeviceResult()
}
