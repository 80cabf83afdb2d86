/*
 * Stores lists of fixed-length float data points in one text file per metric inside the app's
 * files directory, one point per line, and reads them back. Each companion property ties one
 * metric's file name to its own lazily built instance. Appending reads the whole file, adds the
 * new points and rewrites everything; saving overwrites the file with exactly the given list;
 * loading parses every non-blank line. The private writeToText and readDataPointFromText functions
 * are the matching write and read halves of the line format. Each public method catches exceptions
 * and only logs them, so callers see no failure.
 */
package com.telmetor.brainstem.screens.common.composable.scrollablelinechart

import android.util.Log
import com.telmetor.brainstem.app.BrainstemApplication
import java.io.BufferedWriter
import java.io.File
import java.util.Date

/**
 * Each instance owns one file, fileDir/storageFile. Because storageFile has no default, keeping
 * the default fileDir means passing storageFile by name.
 */
class DataPointStorage(
    private val fileDir: File = BrainstemApplication.getInstance().filesDir,
    private val storageFile: String
) {
    private val TAG = "DataPointStorage"

    companion object {
        const val REST_METRICS_DATA_FILE = "Rest_metrics_V1.data"
        const val POSTURE_CHANGE_DATA_FILE = "PostureChange_V1.data"
        const val BREATH_RESONANCE_DATA_FILE = "BreathResonance_V1.data"
        const val BREATH_EXERCISE_DATA_FILE = "BreathExercise_V1.data"
        const val SLEEP_METRICS_DATA_FILE = "SleepMetrics_V1.data"
        const val CVV_HR_DATA_FILE = "CvvHr_V1.data"

        /**
         * Built on first access, which calls BrainstemApplication.getInstance() at that moment; by
         * lazy's synchronized default gives every reader of this property the same object.
         */
        val instanceForRest: DataPointStorage by lazy {
            DataPointStorage(
                BrainstemApplication.getInstance().filesDir,
                REST_METRICS_DATA_FILE
            )
        }

        val instanceForPosture: DataPointStorage by lazy {
            DataPointStorage(
                BrainstemApplication.getInstance().filesDir,
                POSTURE_CHANGE_DATA_FILE
            )
        }

        val instanceForResonance: DataPointStorage by lazy {
            DataPointStorage(
                BrainstemApplication.getInstance().filesDir,
                BREATH_RESONANCE_DATA_FILE
            )
        }

        val instanceForBreath: DataPointStorage by lazy {
            DataPointStorage(
                BrainstemApplication.getInstance().filesDir,
                BREATH_EXERCISE_DATA_FILE
            )
        }

        val instanceForSleepMetrics: DataPointStorage by lazy {
            DataPointStorage(
                BrainstemApplication.getInstance().filesDir,
                SLEEP_METRICS_DATA_FILE
            )
        }

        val instanceForCvvHr: DataPointStorage by lazy {
            DataPointStorage(
                BrainstemApplication.getInstance().filesDir,
                CVV_HR_DATA_FILE
            )
        }
    }

    /**
     * Rewrites the whole file on each call, so cost grows with stored data: 1,000 stored points
     * plus 2 new ones writes 1,002 lines.
     */
    fun appendDataPoints(dataPoints: List<IDataPoint>) {
        // An empty list returns before the file is touched, so no file is created.
        if (dataPoints.isEmpty()) {
            return
        }

        try {
            val file = File(fileDir, storageFile)
            // Stored lines are parsed with the size of the first new point, so all points in one
            // file must share one size.
            // A malformed line throws here, so the file is left as it was.
            val loadedDataPoints = (if (file.exists()) readDataPoints(file, dataPoints.first().size) else emptyList())
                    .toMutableList()
            loadedDataPoints.addAll(dataPoints)

            // bufferedWriter truncates the file first, so the old points survive only because they
            // were loaded above and are written again here.
            file.bufferedWriter().use { writer ->
                for (dp in loadedDataPoints) {
                    dp.writeToText(writer)
                }
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Failed to append data points", ex)
        }
    }

    /**
     * Also true for an empty file, for example after saving an empty list.
     */
    fun isDataFileExists(): Boolean {
        return File(fileDir, storageFile).exists()
    }

    /**
     * A missing file, a size other than 1, 2, 3 or 5, or a single malformed line all give an empty
     * list, so one bad line hides every stored point.
     */
    fun loadDataPoints(size: Int): List<IDataPoint> {
        try {
            val file = File(fileDir, storageFile)
            if (file.exists()) {
                return readDataPoints(file, size)
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Failed to load data points", ex)
        }
        return emptyList()
    }

    /** Parses every non-blank line of [file]; a malformed line throws. */
    private fun readDataPoints(file: File, size: Int): List<IDataPoint> =
        file.bufferedReader().use { reader ->
            reader.lineSequence()
                .filter { it.isNotBlank() }
                .map { readDataPointFromText(it, size) }
                .toList()
        }

    /**
     * Replaces the file contents. Unlike appendDataPoints there is no early return, so an empty
     * list leaves an existing, empty file.
     */
    fun saveDataPoints(dataPoints: List<IDataPoint>) {
        try {
            val file = File(fileDir, storageFile)
            file.bufferedWriter().use { writer ->
                for (dp in dataPoints) {
                    dp.writeToText(writer)
                }
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Failed to save data points", ex)
        }
    }
}

// Line format: "<timestamp>|<v0>,<v1>,...|<date millis>"
private fun readDataPointFromText(line: String, pointSize: Int): IDataPoint {
    // Example: "t|1.5,2.0|1000" splits into three parts. A timestamp containing '|' gives more
    // parts and throws.
    val endSeparatorIdx = line.trim().split("|")
    if (endSeparatorIdx.size != 3)
        throw IllegalArgumentException("Invalid format of dataPoint")

    val timestamp = endSeparatorIdx[0]
    val values = endSeparatorIdx[1]
    // toLong throws NumberFormatException on a non-numeric date field.
    val date = Date(endSeparatorIdx[2].toLong())

    // Runs before the value-count check, so an unsupported size throws here first.
    val dataPoint = IDataPoint.create(pointSize, timestamp, date)
    val valuesArray = values.split(",")
    // With pointSize 2, "1.5,2.0" passes, but "1.5" or "1,2,3" throws.
    if (valuesArray.size != pointSize)
        throw IllegalArgumentException("Invalid format of values")

    for (i in valuesArray.indices) {
        dataPoint[i] = valuesArray[i].toFloat()
    }
    return dataPoint
}

/**
 * Values come from the point's iterator in index order, the same order the parser assigns them.
 * For a line to parse back, the timestamp must contain no '|' and no line break.
 */
private fun IDataPoint.writeToText(writer: BufferedWriter) {
    val dataPointTxt = "${timestamp}|${this.joinToString(",")}|${date.time}\n"
    writer.write(dataPointTxt)
}
