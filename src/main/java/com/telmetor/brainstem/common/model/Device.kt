/*
 * Keeps a device record whose id is hashed from its name and address, and stores a list of such
 * records as JSON in shared preferences. The storage name serves as both the preferences file name
 * and the key inside it. loadDeviceList reads that string and marks every device unavailable. It
 * returns an empty list when nothing is stored or anything throws. saveDeviceList replaces the
 * whole stored list.
 */
package com.telmetor.brainstem.common.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telmetor.brainstem.common.networking.AppConfig
import java.lang.reflect.Type
import java.security.MessageDigest
import java.util.UUID

data class Device(
    val name: String,
    val address: String = "00:00:00:00:00:00",
    var available: Boolean = false,
    var selected: Boolean = false
) {
    // Derived from name and address
    val id: String = getPseudoUniqueId()

    companion object {
        internal const val TAG = "Device"
    }

    /**
     * Joins name and address with "-", digests that with SHA-256, and turns the digest into a
     * name-based UUID, so equal name and address always give the same id.
     */
    private fun getPseudoUniqueId(): String {
        val concat = "$name-$address"
        val messageDigest = MessageDigest.getInstance("SHA-256")
        val uuidAsBytes = messageDigest.digest(concat.toByteArray())
        return UUID.nameUUIDFromBytes(uuidAsBytes).toString()
    }
}

val KNOWN_DEVICES_STORAGE_NAME = if (AppConfig.isDevServer()) "KnownDeviceList_v1_dev" else "KnownDeviceList_v1"
/**
 * The TypeToken keeps the List<Device> element type that erasure would otherwise hide from Gson.
 */
private val deviceListType: Type = object : TypeToken<List<Device>>() {}.type

fun loadDeviceList(context: Context): List<Device> {
    return try {
        val sharedPreferences = context.getSharedPreferences(KNOWN_DEVICES_STORAGE_NAME, Context.MODE_PRIVATE)
        val listString = sharedPreferences.getString(KNOWN_DEVICES_STORAGE_NAME, null)
        if (listString.isNullOrEmpty()) {
            emptyList()
        } else {
            val list = Gson().fromJson<List<Device>?>(listString, deviceListType) ?: emptyList()
            // Changes each loaded device in place; selected keeps its stored value.
            list.map { device ->
                device.also { it.available = false }
            }
        }
    } catch (exception: Exception) {
        Log.e(Device.TAG, "Failed to load device list", exception)
        emptyList()
    }
}

/**
 * apply writes asynchronously, and the last list saved wins.
 */
fun List<Device>.saveDeviceList(context: Context) {
    val sharedPreferences = context.getSharedPreferences(KNOWN_DEVICES_STORAGE_NAME, Context.MODE_PRIVATE)
    val editor = sharedPreferences.edit()
    editor.putString(KNOWN_DEVICES_STORAGE_NAME, Gson().toJson(this))
    editor.apply()
}
