package com.telmetor.brainstem.common.model

/**
 * As a data class, equality compares only yv.
 */
data class EcgPoint(
    val yv: Int
) {
    /** yv, as the ECG file writes it. */
    val yV: Int get() = yv

    companion object {
        internal const val TAG = "EcgPoint"
    }
}

/**
 * Null when the line is not a base-36 number.
 */
fun parseEcgPoint(line: String): EcgPoint? = line.trim().toIntOrNull(36)?.let { EcgPoint(it) }
