/*
 * Records one movement of a given intensity at a timestamp.
 */
package com.telmetor.brainstem.screens.sleep

data class Movement(
    val type: MovementType,
    val timestamp: Long
)
