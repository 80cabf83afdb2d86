package com.norvotor.chartfragment.calc

open class AtrCalc {
    /**
     * Holds state only. sma stays null until assigned.
     */
    var sma: SmaCalc? = null
    var atrValue = 0.0

}
