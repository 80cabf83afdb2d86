/*
 * Reuses DmiCalc's whole update and reset under this type, adding no members.
 */
package com.norvotor.chartfragment.calc

class AdxCalc : DmiCalc()
