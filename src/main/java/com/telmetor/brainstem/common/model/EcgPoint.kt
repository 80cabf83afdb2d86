package com.telmetor.brainstem.common.model

/**
 * As a data class, equality compares only yv.
 */
data class EcgPoint(
    val yv: Int
) {
    companion object {
        internal const val TAG = "EcgPoint"
    }
}

/**
 * One line of an ECG file: the value in base 36, e.g. "z" for 35 and "-1" for -1.
 */
fun formatEcgPoint(point: EcgPoint): String = point.yv.toString(36)

/**
 * Null when the line is not a base-36 number.
 */
fun parseEcgPoint(line: String): EcgPoint? = line.trim().toIntOrNull(36)?.let { EcgPoint(it) }
