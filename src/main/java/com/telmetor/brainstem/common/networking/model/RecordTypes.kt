/*
 * Converts between stored record type codes and on-screen mode names in both directions; the five
 * listed pairs round-trip, but unknown input is handled differently by each function.
 */
package com.telmetor.brainstem.common.networking.model

object RecordTypes {
    /**
     * Fallback type: nameToType returns it for "Real-time" and for any unrecognised name, such as
     * "Unknown".
     */
    const val NORMAL = "normal"
    const val REST = "rest"
    const val POSTURE = "posture"
    const val EXERCISE = "exercise"
    const val SLEEP = "sleep"

    /**
     * 根据模式名称得到模式类型
     */
    fun nameToType(name: String): String = when (name) {
        "Real-time" -> NORMAL
        "Exercise" -> EXERCISE
        "Sleep" -> SLEEP
        "Rest" -> REST
        "Posture Change" -> POSTURE
        else -> NORMAL
    }

    /**
     * 根据模式类型得到模式名称
     */
    fun typeToName(type: String): String = when (type) {
        "normal" -> "Real-time"
        "exercise" -> "Exercise"
        "sleep" -> "Sleep"
        "rest" -> "Rest"
        "posture" -> "Posture Change"
        else -> "Unknown"
    }
}
