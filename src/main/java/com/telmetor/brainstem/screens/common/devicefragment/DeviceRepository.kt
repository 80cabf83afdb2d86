/*
 * Splits a device name, or defaultName when null, into its first two pieces separated by a hyphen
 * or a space; empty or unseparated names log an error and give two empty strings.
 */
package com.telmetor.brainstem.screens.common.devicefragment

import android.util.Log

object DeviceRepository {
    var defaultName = ""

    fun splitDeviceName(deviceName: String?): Pair<String, String> {
        val deviceName = deviceName ?: defaultName

        if (deviceName.isEmpty()) {
            Log.e("DeviceRepository", "Device name is empty")
            return Pair("", "")
        }

        if (!deviceName.contains("-") && !deviceName.contains(" ")) {
            Log.e("DeviceRepository", "Device name is not in the correct format")
            return Pair("", "")
        }

        // Either separator splits, so "abc-123 x" gives ("abc", "123") and later pieces are
        // dropped.
        val parts = deviceName.split("-", " ")
        return Pair(parts[0], parts[1])

    }
}
