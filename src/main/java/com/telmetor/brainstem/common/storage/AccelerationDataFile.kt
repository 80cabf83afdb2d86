/*
 * Stores acceleration points in a file, one formatted text line per point, with a ".bak" sibling
 * file used when the main file is missing. appendPoint adds one line per call. readPoints streams
 * the lines back, parses each one and passes it to a callback until the callback returns false or
 * a line fails to parse. Both methods are synchronized on the instance, so an append and a read on
 * the same object never overlap. The first-append warning expects all reading to be done before
 * appending starts.
 */
package com.telmetor.brainstem.common.storage

import android.util.Log
import com.telmetor.brainstem.common.model.AccelerationPoint
import com.telmetor.brainstem.common.model.formatAccelerationPoint
import com.telmetor.brainstem.common.model.parseAccelerationPoint
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

class AccelerationDataFile(directory: File, filename: String) {
    val file = File(directory, filename)
    val backupFile = File(directory, "$filename.bak")
    private val logTag = AccelerationDataFile::class.java.simpleName
    /**
     * Counts successful appends on this instance; it is used only to log a warning once, on the
     * first append.
     */
    private var appendCount = 0


    @Synchronized
    fun appendPoint(point: AccelerationPoint) {
        try {
            // The file is opened in append mode and closed on every call, so each point is flushed
            // before the method returns. On an IOException the point is lost and only a log line
            // remains.
            BufferedWriter(FileWriter(file, true)).use { writer ->
                writer.write(formatAccelerationPoint(point))
                writer.newLine()
            }
            // The count only rises after a successful write, because an IOException jumps past
            // this line.
            if (++appendCount == 1) {
                Log.w(logTag, "appendPoint: first acceleration points was appended. Make sure it's after reading is done")
            }
        } catch (e: IOException) {
            Log.e(logTag, "Error appending to acceleration data file: ${e.message}")
        }
    }

    @Synchronized
    fun readPoints(onPoint: (AccelerationPoint) -> Boolean) {
        try {

            if (!file.exists()) {
                // When only the backup exists, it is renamed to the main name so its points are
                // read. If the rename fails, the read ends with no points and neither file is
                // touched.
                if (backupFile.exists()) {
                    if (backupFile.renameTo(file)) {
                        Log.w(logTag, "Renamed acceleration data .bak file to main")
                    } else {
                        Log.e(logTag, "Can't rename acceleration data .bak file to main file")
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
                    val point = parseAccelerationPoint(line)
                    // A null parse ends the whole read rather than skipping one line, so no point
                    // after a bad line is delivered.
                    if (point == null || !onPoint(point)) {
                        Log.w(logTag, "Exiting readPoints[Acceleration] was point is null or onData(point) returned false")
                        break
                    }
                }
            }
            Log.d(logTag, "readPoints - ended in ${System.currentTimeMillis() - timeStart} ms")

        } catch (e: IOException) {
            Log.e(logTag, "IO Error reading from acceleration file: ${e.message}")
            // Any read failure deletes the main file and all points in it.
            file.delete()
        } catch (e: Exception) {
            Log.e(logTag, "Unknown Error reading from acceleration file: ${e.message}")
            file.delete()
        }
    }
}
