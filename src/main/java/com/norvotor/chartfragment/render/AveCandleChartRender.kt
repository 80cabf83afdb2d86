/*
 * A candle chart render that only forwards its name and isAve flag to CandleChartRender.
 */
package com.norvotor.chartfragment.render

class AveCandleChartRender(name: String, isAve: Boolean) : CandleChartRender(name, isAve)
