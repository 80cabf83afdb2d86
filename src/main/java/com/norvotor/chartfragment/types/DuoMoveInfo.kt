/*
 * Tracks a two-finger drag whose delta is the shift of the fingers' midpoint: fingers starting at
 * 100 and 300 and now at 140 and 320 give 230 - 200 = 30.
 */
package com.norvotor.chartfragment.types

import kotlin.math.sign

// 双指移动模式
class DuoMoveInfo (x: Float, y: Float,
                   val x1: Float, y1: Float) : UnoMoveInfo(x, y) {
    var currentX1 = 0f

    init {
        if (sign(x - x1) == sign(startX - x1)) {
            currentX = x
            currentY = y
            currentX1 = x1
        }
    }

    override fun getDelta(): Float {
        val centerCurr = (currentX + currentX1) * 0.5f
        val centerPrev = (startX + x1) * 0.5f
        return (centerCurr - centerPrev)
    }
}
