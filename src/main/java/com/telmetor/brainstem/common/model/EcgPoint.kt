package com.telmetor.brainstem.common.model

/**
 * As a data class, equality compares only yV.
 */
data class EcgPoint(
    val yV: Int
) {
    companion object {
        internal const val TAG = "EcgPoint"
    }
}
