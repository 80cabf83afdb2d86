package com.telmetor.brainstem.services

/**
 * The recording screen a device's data is stored for.
 */
enum class ClientType { REALTIME, REST, SLEEP, POSTURE, UNKNOWN }
