package com.norvotor.chartfragment.calc

/**
 * markVisible is passed as MomCalc's percent flag.
 */
class RocCalc(markVisible: Boolean) : MomCalc(markVisible)
