/*
 * Reuses WmaCalc unchanged, passing period straight through.
 */
package com.norvotor.chartfragment.calc

class LwmaCalc(period: Int) : WmaCalc(period)
