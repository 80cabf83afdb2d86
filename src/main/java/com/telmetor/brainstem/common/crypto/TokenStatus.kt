/*
 * Fixed set of three token states; exhaustive when expressions must handle each.
 */
package com.telmetor.brainstem.common.crypto

enum class TokenStatus {
    PROCESSING, READY, NO_DEVICE
}
