/*
 * Marks the render as an oscillator type and, after the base prepare, sets the shared min/max
 * decimals to 2 when they are still 0.
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.types.PrepContext

abstract class RenderOscillator(modelKey: String) : RenderWithCalc(modelKey) {

    final override val type: Type = Type.Oscillator

    override fun prepare(prepContext: PrepContext) {
        super.prepare(prepContext)

        val minMax = prepContext.minMax
        if (minMax.decimals == 0) minMax.decimals = 2
    }

}
