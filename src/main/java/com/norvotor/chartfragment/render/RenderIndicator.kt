/*
 * Fixes the type of every subclass render as an indicator.
 */
package com.norvotor.chartfragment.render

abstract class RenderIndicator(name: String) : RenderWithCalc(name) {
    final override val type: Type = Type.Indicator
}
