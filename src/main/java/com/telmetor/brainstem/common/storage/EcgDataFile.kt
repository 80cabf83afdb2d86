/*
 * Stores ECG samples one per line, writing only each point's yV value in base 36. readPoints loads
 * at most the last 650 non-blank lines into memory, then parses them in file order and passes each
 * to a callback until it returns false or a line fails to parse. If the file is missing,
 * readPoints delivers nothing, because there is no backup file to fall back to.
 */
package com.telmetor.brainstem.common.storage

import android.util.Log
import com.telmetor.brainstem.common.model.EcgPoint
import com.telmetor.brainstem.common.model.parseEcgPoint
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

class EcgDataFile(directory: File, filename: String) {
    val file = File(directory, filename)
    private val logTag = HeartDataFile::class.java.simpleName


    fun appendPoint(point: EcgPoint) {
        try {
            BufferedWriter(FileWriter(file, true)).use { writer ->
                writer.write(point.yV.toString(36))
                writer.newLine()
            }
        } catch (e: IOException) {
            Log.e(logTag, "Error appending to ecg data file: ${e.message}")
        }
    }


    fun readPoints(onPoint: (EcgPoint) -> Boolean) {
        try {

            if (!file.exists()) {
                return
            }

            // Keep only the last non-blank lines of the file
            val pointsMaxToRead = 650
            val lines = ArrayDeque<String>()
            // The whole file is scanned before any callback runs. Memory still holds no more than
            // 650 lines, whatever the file size.
            file.bufferedReader().useLines {
                it.forEach { line ->
                    if (line.isNotBlank()) {
                        if (lines.size >= pointsMaxToRead) {
                            lines.removeFirst()
                        }
                        lines.addLast(line)
                    }
                }
            }
            for (line in lines) {
                val point = parseEcgPoint(line)
                // An unparseable line stops delivery, so no point after it in the window reaches
                // the callback.
                if (point == null || !onPoint(point)) {
                    Log.w(logTag, "Exiting readPoints[HR] as point was null or onData(point) returned false")
                    break
                }
            }

        } catch (e: IOException) {
            Log.e(logTag, "IO Error reading from file: ${e.message}")
            // Any failure, including a callback exception, deletes the file and every stored
            // sample.
            file.delete()
        } catch (e: Exception) {
            Log.e(logTag, "Unknown Error reading from file: ${e.message}")
            file.delete()
        }
    }
}
