/*
 * Stores heart-rate points in a file, one formatted line per point, with a ".bak" sibling promoted
 * to the main name when the main file is missing. appendPoint adds one line per call. readPoints
 * parses the lines in order and hands each point to a callback, stopping when the callback returns
 * false or a line fails to parse. Both methods are synchronized on the instance, and the warning
 * on the first append expects reading to be finished before appending begins.
 */
package com.telmetor.brainstem.common.storage

import android.util.Log
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.common.model.formatHeartRatePoint
import com.telmetor.brainstem.common.model.parseHeartRatePoint
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

class HeartDataFile(directory: File, filename: String) {
    val file = File(directory, filename)
    val backupFile = File(directory, "$filename.bak")
    private val logTag = HeartDataFile::class.java.simpleName
    /**
     * Counts successful appends made through this instance only; its sole use is the one-time
     * warning.
     */
    private var appendCount = 0


    @Synchronized
    fun appendPoint(point: HeartRatePoint) {
        try {
            // Each call opens the file in append mode, writes one line and closes it, which
            // flushes the point. A failed write is logged and the point is not kept.
            BufferedWriter(FileWriter(file, true)).use { writer ->
                writer.write(formatHeartRatePoint(point))
                writer.newLine()
            }
            if (++appendCount == 1) {
                Log.w(logTag, "appendPoint: first points was appended. Make sure it's after reading is done")
            }
        } catch (e: IOException) {
            Log.e(logTag, "Error appending to heart data file: ${e.message}")
        }
    }


    @Synchronized
    fun readPoints(onPoint: (HeartRatePoint) -> Boolean) {
        try {

            if (!file.exists()) {
                if (backupFile.exists()) {
                    // Renaming instead of copying leaves a single file. If the rename fails, the
                    // method returns with no points delivered and the backup still in place.
                    if (backupFile.renameTo(file)) {
                        Log.w(logTag, "Renamed heart data .bak file to main")
                    } else {
                        Log.e(logTag, "Can't rename heart data .bak file to main file")
                        return
                    }
                } else {
                    return
                }
            }

            val timeStart = System.currentTimeMillis()
            file.bufferedReader().use { reader ->
                val lines = reader.lineSequence().filter { it.isNotBlank() }
                for (line in lines) {
                    val point = parseHeartRatePoint(line)
                    // A null result from the parser ends the read, just as a false result from the
                    // callback does.
                    if (point == null || !onPoint(point)) {
                        Log.w(logTag, "Exiting readPoints[ECG] was point is null or onData(point) returned false")
                        break
                    }
                }
            }
            Log.d(logTag, "readPoints - ended in ${System.currentTimeMillis() - timeStart} ms")

        } catch (e: IOException) {
            Log.e(logTag, "IO Error reading from file: ${e.message}")
            // Any failure, including an exception thrown by the callback, deletes the main file
            // and every point in it.
            file.delete()
        } catch (e: Exception) {
            Log.e(logTag, "Unknown Error reading from file: ${e.message}")
            file.delete()
        }
    }
}
