package com.norvotor.chartfragment.calc

/**
 * Running state of the parabolic stop-and-reverse calculation. PsarRender updates it bar by bar.
 */
class PsarCalc {
    var accelerationStart = 0.02
    var accelerationStep = 0.02
    var accelerationMax = 0.2
    /** Current acceleration factor. */
    var af = 0.02
    var sar = Double.NaN
    var extremePoint = Double.NaN
    /** Set until the first bar with both high and low arrives. */
    var awaitingFirst = true
    var uptrend = true
    /** Set right after a reset; the next bar yields no value. */
    var reset = true
}
