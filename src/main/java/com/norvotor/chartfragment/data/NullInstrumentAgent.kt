/*
 * Pairs an instrument with an optional period. instrument is lateinit, and readers in this package
 * throw when period is null.
 */
package com.norvotor.chartfragment.data

import com.norvotor.chartfragment.types.Instrument
import com.norvotor.chartfragment.types.Period

class NullInstrumentAgent {
    lateinit var instrument: Instrument
    var period: Period? = null
}
