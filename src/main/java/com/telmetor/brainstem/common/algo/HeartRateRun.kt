/*
 * An immutable record of one finished fast run: the zone threshold with its start and end times.
 */
package com.telmetor.brainstem.common.algo

data class HeartRateRun(val zoneType: Int, val startTime: Long, val endTime: Long)
