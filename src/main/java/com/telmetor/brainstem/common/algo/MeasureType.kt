/*
 * Lists four kinds of measure: vital, sleep score, rest and breath.
 */
package com.telmetor.brainstem.common.algo

enum class MeasureType {
    VITAL,
    SLEEP_SCORE,
    REST,
    BREATH
}
