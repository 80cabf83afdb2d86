/*
 * Enumeration that holds a single constant, NONE.
 */
package com.telmetor.brainstem.common.networking.repository

enum class FollowUpType {
    NONE
}
