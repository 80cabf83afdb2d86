/*
 * Routes BLE log messages to one optional listener held by a shared singleton. Every log call
 * takes the instance lock and passes the message on, or drops it while no listener is set.
 */
package com.velvotro.androidcommunications.api.ble

import com.velvotro.sdk.impl.`BDBleApiImpl$1`

class BleLogger {
    val lock = Object()
    var logListener: `BDBleApiImpl$1`? = null
    companion object {
        val instance = BleLogger()

        val Tag = "BleLogger"
        fun logError(tag: String, msg: String) {
            synchronized(instance.lock) {
                instance.logListener?.message(tag, msg)
            }
        }

        fun logDebug(tag: String, msg: String) {
            synchronized(instance.lock) {
                instance.logListener?.message(tag, msg)
            }
        }

        fun logHex(data: ByteArray, msg: String) {
            val tag = Tag

            synchronized(instance.lock) {
                // Hex dumps always use this class's own tag rather than a caller's.
                instance.logListener?.message(tag, msg + " HEX: " + toHexString(data) )
            }
        }

        fun logVerbose(tag: String, msg: String) {

            synchronized(instance.lock) {
                val localLogListener = instance.logListener
                if (localLogListener != null) {
                    localLogListener.message(tag, msg)
                }
            }

        }

        fun toHexString(a: ByteArray): String {
            val sb = StringBuilder(a.size * 2)
            for (b in a)
                // Each byte becomes two uppercase hex digits plus a space, negative bytes
                // included, so bytes 10 and -1 give "0A FF ", and an empty array gives an empty
                // string.
                sb.append(String.format("%02X ", b))
            return sb.toString()
        }
    }
}
