/*
 * Tracks a one-finger drag; subclasses override getDelta, which getSteps divides by divisor.
 */
package com.norvotor.chartfragment.types

import kotlin.math.abs

// 单指移动模式
open class UnoMoveInfo(val startX: Float, val startY: Float) {
    var startIndex = 0
    var endIndex = 0
    var scale = 0f
    var divisor = 0f
    var moving = false
    var timestamp = 0L
    var currentX = startX
    var currentY = startY

    /**
     * Truncates toward zero, so a delta of 45 or -45 with divisor 20 gives 2 or -2; a near-zero
     * divisor gives 0.
     */
    fun getSteps() = if (abs(divisor) < 1e-10) 0 else (getDelta() / divisor).toInt()

    open fun getDelta() = currentX - startX

    fun isNear(d: Float): Boolean {
        val pp = (startX - currentX) * (startX - currentX) + 0.0 + (startY - currentY) * (startY - currentY)
        val dis = Math.sqrt(pp)
        return dis < d
    }
}
