/*
 * Holds the single non-null device id sent when registering a device.
 */
package com.telmetor.brainstem.common.networking.model

data class RegisterDeviceRequest(
    val device_id: String
)
