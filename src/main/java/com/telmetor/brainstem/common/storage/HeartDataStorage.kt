/*
 * Keeps one HeartDataPoints per client id, each built from three files in one directory named by
 * the id plus a fixed suffix. createPoints always builds a new entry and replaces any old one,
 * first marking the old one inactive and cancelling its job. getPoints returns the cached entry
 * or, if the client's files exist on disk, builds a read-only entry and caches it.
 */
package com.telmetor.brainstem.common.storage

import com.telmetor.brainstem.common.model.HeartDataPoints
import java.io.File
import java.util.HashMap

class HeartDataStorage(private val directory: File) {

    val pointsByClient = HashMap<String, HeartDataPoints>()
    var clientId = ""
    /**
     * For client "abc" the three files are "abc_hr_V1.data", "abc_ecg_V1.data" and
     * "abc_accel_V1.data".
     */
    private val hrFileSuffix = "_hr_V1.data"
    private val ecgFileSuffix = "_ecg_V1.data"
    private val accelFileSuffix = "_accel_V1.data"

    fun createPoints(clientId: String, writable: Boolean): HeartDataPoints {
        val fileHr = HeartDataFile(directory, "$clientId$hrFileSuffix")
        val fileEcg = EcgDataFile(directory, "$clientId$ecgFileSuffix")
        val fileAccel = AccelerationDataFile(directory, "$clientId$accelFileSuffix")
        return HeartDataPoints(fileHr, fileEcg, fileAccel, writable).also {
            // The old entry for this id is deactivated and its job cancelled before it is replaced
            // in the map.
            pointsByClient[clientId]?.let { previous ->
                previous.active.set(false)
                previous.job.cancel(null)
            }
            pointsByClient[clientId] = it
        }
    }

    fun getPoints(client: String): HeartDataPoints? {
        return pointsByClient[client]
            ?: run {
                val fileHr = HeartDataFile(directory, "$client$hrFileSuffix")
                val fileEcg = EcgDataFile(directory, "$client$ecgFileSuffix")
                val fileAccel = AccelerationDataFile(directory, "$client$accelFileSuffix")
                // Any one of the files checked here is enough to build an entry, even when the
                // others are absent.
                if (fileHr.file.exists() || fileHr.backupFile.exists() || fileEcg.file.exists() || fileAccel.file.exists()) {
                    // Entries built from existing files are created with writable set to false.
                    HeartDataPoints(fileHr, fileEcg, fileAccel, false).also {
                        pointsByClient[client] = it
                    }
                } else {
                    // Nothing is cached when no files exist, so a later call checks the disk
                    // again.
                    null
                }
            }
    }

}
