/*
 * Intensity levels for a Movement, from none up to high.
 */
package com.telmetor.brainstem.screens.sleep

enum class MovementType {
    NONE,
    LOW,
    HIGH
}
