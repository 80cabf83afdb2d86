/*
 * Holds heart-rate, ECG and acceleration points in memory, each list behind its own lock and
 * backed by a data file. With cleanGenesis the constructor clears the files on disk and starts
 * empty. Otherwise it launches an IO coroutine that reloads the lists in turn: heart rate, then
 * ECG, then acceleration. Each list is cleared before its file is read. During each read, the
 * callback adds one point and passes the current active flag back to readPoints. Callers can read
 * heart rates through the lock and append accelerations to memory and file together.
 */
package com.telmetor.brainstem.common.model

import com.telmetor.brainstem.common.storage.AccelerationDataFile
import com.telmetor.brainstem.common.storage.EcgDataFile
import com.telmetor.brainstem.common.storage.HeartDataFile
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HeartDataPoints(
    internal val heartDataFile: HeartDataFile,
    internal val ecgDataFile: EcgDataFile,
    private val accelerationDataFile: AccelerationDataFile,
    cleanGenesis: Boolean
) {

    val active = AtomicBoolean(true)
    private val ecgSampleRate = 130
    /**
     * Stays -1 until a load reads at least one ECG sample, then becomes ecgSampleRate (130).
     * Instances built with cleanGenesis keep -1.
     */
    var ecgRate: Int = -1

    // One lock per point list
    internal val heartRateLock = ReentrantLock()
    val ecgLock = ReentrantLock()
    /** Guards accelerations. */
    val lock = ReentrantLock()
    internal val heartRatePoints = ArrayList<HeartRatePoint>()
    val ecgPoints = ArrayList<EcgPoint>()
    val accelerations = ArrayList<AccelerationPoint>()

    init {
        // Creation timestamps, not kept
        Date()
        Date()
    }

    /**
     * Parent of the load scope, so cancelling it cancels the reload coroutine.
     */
    internal val job = Job()

    init {
        val scope = CoroutineScope(Dispatchers.IO + job)

        if (cleanGenesis) {
            // An existing backup is removed first so that the rename does not meet it.
            if (heartDataFile.file.exists() && heartDataFile.backupFile.exists()) {
                heartDataFile.backupFile.delete()
            }

            if (heartDataFile.file.exists()) {
                heartDataFile.file.renameTo(heartDataFile.backupFile)
            }

            if (ecgDataFile.file.exists()) {
                ecgDataFile.file.delete()
            }

            // The acceleration backup is deleted only when the main acceleration file also exists.
            if (accelerationDataFile.file.exists()) {
                accelerationDataFile.file.delete()

                if (accelerationDataFile.backupFile.exists()) {
                    accelerationDataFile.backupFile.delete()
                }
            }
        } else {
            // The constructor returns before loading ends. Until then, readers see empty or
            // partial lists, or they block on whichever lock the coroutine holds.
            scope.launch {
                heartRateLock.withLock {
                    heartRatePoints.clear()

                    heartDataFile.readPoints { point ->
                        heartRatePoints += point
                        active.get()
                    }
                }

                ecgLock.withLock {
                    ecgPoints.clear()

                    var ecgRead = 0
                    ecgDataFile.readPoints { sample ->
                        ecgPoints += sample
                        ecgRead++
                        active.get()
                    }
                    if (ecgRead > 0) {
                        ecgRate = ecgSampleRate
                    }
                }

                lock.withLock {
                    accelerations.clear()

                    accelerationDataFile.readPoints { point ->
                        accelerations += point
                        active.get()
                    }
                }
            }
        }
    }

    /**
     * The callback receives the live list, not a copy, while the lock is held, so it must not keep
     * the reference afterwards.
     */
    fun withHeartRatePoints(callback: (List<HeartRatePoint>) -> Unit) {
        heartRateLock.withLock {
            callback(heartRatePoints)
        }
    }

    fun read(callback: (List<HeartRatePoint>) -> Unit) = withHeartRatePoints(callback)

    companion object {
        @JvmStatic
        fun addAccelerationPoint(points: HeartDataPoints, point: AccelerationPoint) {
            points.lock.withLock {
                points.accelerations.add(point)
                points.accelerationDataFile.appendPoint(point)
            }
        }
    }
}
