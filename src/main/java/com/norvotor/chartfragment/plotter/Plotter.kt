/*
 * Plotter contract: prepare builds geometry from a PrepContext, then draw renders it with a
 * DrawContext.
 */
package com.norvotor.chartfragment.plotter

import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

interface Plotter {
    abstract class Config(val typeId: Int)
    fun prepare(prepContext: PrepContext, plotConfig: Config)
    fun draw(drawContext: DrawContext, plotConfig: Config)
}
