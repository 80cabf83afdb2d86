package com.norvotor.chartfragment.calc

/**
 * difference is passed on as MomCalc's difference flag; RocRender passes false for the rate of
 * change in percent.
 */
class RocCalc(difference: Boolean) : MomCalc(difference)
