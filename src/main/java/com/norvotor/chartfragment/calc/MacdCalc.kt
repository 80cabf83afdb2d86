/*
 * Holds three EmaCalc instances. Flag 7 sets period 1 and turns history off, so the 0 passed as
 * period never reaches the period check, and init sets each to period 1 again.
 */
package com.norvotor.chartfragment.calc

class MacdCalc {
    val fastEma: EmaCalc = EmaCalc(false, 0, 7)
    val slowEma: EmaCalc = EmaCalc(false, 0, 7)
    val signalEma: EmaCalc = EmaCalc(false, 0, 7)

    init {
        fastEma.initPeriod(1)
        slowEma.initPeriod(1)
        signalEma.initPeriod(1)
    }
}
