/*
 * Momentum render whose calculation comes from a RocCalc constructed with false, and whose label
 * is always the fixed name "ROC".
 */
package com.norvotor.chartfragment.render

import com.norvotor.chartfragment.calc.MomCalc
import com.norvotor.chartfragment.calc.RocCalc

class RocRender(modelKey: String) : MomRender(modelKey) {
    open class CalcConfig : MomRender.CalcConfig()

    abstract class PlotConfigs : MomRender.PlotConfigs()

    private val rocCalc = RocCalc(false)

    override val calc: MomCalc get() = rocCalc

    /**
     * The getter runs at call time, so it reads name after construction has set it.
     */
    override val label: String get() = name

    private val name = "ROC"
}
