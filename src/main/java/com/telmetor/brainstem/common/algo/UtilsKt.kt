@file:JvmName("UtilsKt")

package com.telmetor.brainstem.common.algo

import com.telmetor.brainstem.ble.helpers.AccelPoint
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.services.DeviceService
import java.util.Date
import kotlin.concurrent.withLock

/**
 * Only points dated strictly before stopMeasure are kept. A point stamped exactly at stopMeasure
 * is left out.
 */
fun collectHBRRIntervalsToList(stopMeasure: Date): OrderedDictionaryT<Long, ShortArray> {
    var result: List<HeartRatePoint> = emptyList()
    val heartRateStorage = DeviceService.getHeartDataPoints()
    heartRateStorage.withHeartRatePoints { points ->
        // Filter the list
        val filteredList = points.filter {
            it.date.before(stopMeasure)
        }
        // Copy each point with its own date and heart rate
        result = filteredList.map { point ->
            point.copy(date = point.date, hr = point.hr)
        }.toList()
    }

    // Convert the result list to OrderedDictionaryT
    return toRrIntervalMap(result)
}

fun collectAccelerationsToList(stopMeasure: Date): List<AccelPoint> {
    var result: List<AccelPoint>? = null
    // Synchronize access to accelerations list in HeartDataPoints
    val points = DeviceService.getHeartDataPoints()
    points.lock.withLock {
        // Filter the list
        result = points.accelerations.filter {
            it.date.before(stopMeasure)
        }.map {
            AccelPoint(it.date, it.acceleration)
        }.toList()
    }
    // The fallback to an empty list applies only if the locked block never assigned result.
    return result ?: emptyList()
}

/**
 * Returns an empty list when there is no "Sleep" storage and also when reading it throws.
 */
fun getHeartRateData(): List<HeartRatePoint> = try {
    val ret = mutableListOf<HeartRatePoint>()
    val storage = DeviceService.heartDataStorage.getPoints("Sleep")
    storage?.let {
        it.withHeartRatePoints { values ->
            ret.addAll(values)
        }
    }
    ret
} catch (e: Exception) {
    listOf<HeartRatePoint>()
}

/**
 * Each value is the heart rate followed by the RR intervals: hr 60 with rrInts [1000, 980] gives
 * [60, 1000, 980], and null rrInts gives [60]. A repeated timestamp replaces the array but keeps
 * the key's first position.
 */
fun toRrIntervalMap(points: List<HeartRatePoint>): OrderedDictionaryT<Long, ShortArray> = OrderedDictionaryT<Long, ShortArray>().apply {
    points.forEach { point ->
        // Heart rate first, then the RR intervals
        val arr = ShortArray((point.rrInts?.size ?: 0) + 1)
        for (i in 0 until arr.size) {
            arr[i] = if (i == 0) point.hr else point.rrInts?.get(i - 1) ?: 0
        }
        val key = point.date.time
        // Keep the insertion order of new keys
        if (!map.containsKey(key)) {
            keys.add(key)
        }
        map[key] = arr
    }
}
