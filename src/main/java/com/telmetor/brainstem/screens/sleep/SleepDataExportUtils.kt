/*
 * Builds a zip archive of the stored heart rate data in one of three plain-text layouts, and hands
 * a finished file to the system share sheet. Each export switches to the IO dispatcher and refuses
 * to run while a device is connected. It then loads the points with getHeartRateData and names the
 * file from buildSummary. It writes a single text entry through nested streams that use closes in
 * reverse order. Any write failure is logged and rethrown as SleepDataExportException, while
 * shareFile reports its own failures through MessageDispatcher instead of throwing.
 */
package com.telmetor.brainstem.screens.sleep

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import com.telmetor.brainstem.common.algo.getHeartRateData
import com.telmetor.brainstem.common.model.HeartRatePoint
import com.telmetor.brainstem.common.model.formatHeartRatePoint
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.services.DeviceService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal object SleepDataExportUtils {
    // Shares the epoch offset used by the import side
    private val iosEpochWithTimezoneOffset by lazy { SleepDataImportUtils.iosEpochWithTimezoneOffset }
    /**
     * The pattern gives a sortable timestamp of the first point's date in the device's default
     * locale and time zone, which prefixes every exported file name.
     */
    private val dateFormatter by lazy { SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()) }

    /**
     * Returns the start time, the point count and the total RR interval count, where a null RR
     * list counts as zero. For example, points with RR lists of size 2, null and 3 give count 3
     * and total 5.
     */
    private fun buildSummary(dataList: List<HeartRatePoint>): Triple<String, Int, Int> {
        if (dataList.isEmpty()) return Triple("", 0, 0)

        val startTimeStr = dateFormatter.format(dataList.first().date)
        val count = dataList.size
        val totalRRIntervals = dataList.sumOf { it.rrInts?.size ?: 0 }
        return Triple(startTimeStr, count, totalRRIntervals)
    }

    suspend fun exportPureRRIntervals(
        directory: File
    ): File = withContext(Dispatchers.IO) {
        if (DeviceService.isDeviceConnected()) {
            throw SleepDataExportException("Export not allowed while recording is active")
        }

        val dataList = getHeartRateData()
        if (dataList.isEmpty()) {
            throw SleepDataExportException("No heart rate data available for export")
        }

        val (startTimeStr, count, totalRRIntervals) = buildSummary(dataList)
        // The text entry and the zip share one base name, so the example above yields
        // "<start>_3_5rr.txt" inside "<start>_3_5rr.zip".
        val txtFileName = "${startTimeStr}_${count}_${totalRRIntervals}rr.txt"
        val zipFileName = "${startTimeStr}_${count}_${totalRRIntervals}rr.zip"

        val zipFile = File(directory, zipFileName)

        try {
            FileOutputStream(zipFile).use { fileOut ->
                BufferedOutputStream(fileOut).use { buffered ->
                    ZipOutputStream(buffered).use { zipOut ->
                        val zipEntry = ZipEntry(txtFileName)
                        zipOut.putNextEntry(zipEntry)

                        val builder = StringBuilder()
                        // Counts points seen since the last point with RR intervals that had none,
                        // so gaps can be written as blank lines.
                        var pendingEmptyRows = 0

                        dataList.forEach { dataPoint ->
                            val intervals = dataPoint.rrInts
                            if (intervals != null && intervals.isNotEmpty()) {
                                // A point with n intervals already writes n lines, and those n-1
                                // extra lines absorb as many pending gaps. With 2 pending and 3
                                // intervals, 2 - 2 = 0 blank lines are written. With 3 pending and
                                // 1 interval, all 3 blank lines are written before its value.
                                val emptiesToWrite = pendingEmptyRows - (intervals.size - 1)
                                if (emptiesToWrite > 0) {
                                    repeat(emptiesToWrite) {
                                        builder.append("\n")
                                    }
                                }
                                pendingEmptyRows = 0

                                intervals.forEach { rrInterval ->
                                    builder.append("$rrInterval").append("\n")
                                }
                            } else {
                                pendingEmptyRows += 1
                            }
                        }

                        // Points without RR intervals at the end of the list are never absorbed by
                        // a later point, so each of them adds one trailing blank line.
                        if (pendingEmptyRows > 0) {
                            repeat(pendingEmptyRows) {
                                builder.append("\n")
                            }
                        }

                        // The whole text is built in memory and written once, encoded with
                        // Kotlin's default UTF-8 charset.
                        zipOut.write(builder.toString().toByteArray())
                        zipOut.closeEntry()
                    }
                }
            }

            // The zip file is the value of the withContext block and is returned only after all
            // three streams have closed.
            zipFile
        } catch (e: Exception) {
            Log.e("SleepDataExportUtils", "Failed to write RR intervals file", e)
            // The original exception is kept as the cause, so the log and callers both see the
            // underlying I/O error.
            throw SleepDataExportException("Failed to create RR intervals file: ${e.message}", e)
        }
    }

    suspend fun exportToAndroidFormat(
        directory: File
    ): File = withContext(Dispatchers.IO) {
        if (DeviceService.isDeviceConnected()) {
            throw SleepDataExportException("Export not allowed while recording is active")
        }

        val dataList = getHeartRateData()
        if (dataList.isEmpty()) {
            throw SleepDataExportException("No heart rate data available for export")
        }

        // Only the start time and point count are destructured here, so this layout's name omits
        // the RR total.
        val (startTimeStr, count) = buildSummary(dataList)
        val txtFileName = "${startTimeStr}_${count}.android.txt"
        val zipFileName = "${startTimeStr}_${count}.android.zip"

        val zipFile = File(directory, zipFileName)

        try {
            FileOutputStream(zipFile).use { fileOut ->
                BufferedOutputStream(fileOut).use { buffered ->
                    ZipOutputStream(buffered).use { zipOut ->
                        val zipEntry = ZipEntry(txtFileName)
                        zipOut.putNextEntry(zipEntry)

                        val builder = StringBuilder()
                        // Writes one line per point in whatever layout formatHeartRatePoint
                        // produces.
                        dataList.forEach { dataPoint ->
                            builder.append(formatHeartRatePoint(dataPoint)).append("\n")
                        }

                        zipOut.write(builder.toString().toByteArray())
                        zipOut.closeEntry()
                    }
                }
            }

            zipFile
        } catch (e: Exception) {
            Log.e("SleepDataExportUtils", "Failed to write Android format file", e)
            throw SleepDataExportException("Failed to create Android format file: ${e.message}", e)
        }
    }

    suspend fun exportToIosFormat(
        directory: File
    ): File = withContext(Dispatchers.IO) {
        if (DeviceService.isDeviceConnected()) {
            throw SleepDataExportException("Export not allowed while recording is active")
        }

        val dataList = getHeartRateData()
        if (dataList.isEmpty()) {
            throw SleepDataExportException("No heart rate data available for export")
        }

        val (startTimeStr, count) = buildSummary(dataList)
        val txtFileName = "${startTimeStr}_${count}.txt"
        val zipFileName = "${startTimeStr}_${count}.zip"

        val zipFile = File(directory, zipFileName)

        try {
            FileOutputStream(zipFile).use { fileOut ->
                BufferedOutputStream(fileOut).use { buffered ->
                    ZipOutputStream(buffered).use { zipOut ->
                        val zipEntry = ZipEntry(txtFileName)
                        zipOut.putNextEntry(zipEntry)

                        val builder = StringBuilder()
                        dataList.forEachIndexed { index, dataPoint ->
                            val unixTimestamp = dataPoint.date.time / 1000.0
                            // Shifts the Unix seconds by the offset that the import side also
                            // uses, so exported timestamps match what that side expects.
                            val iOSTimestamp = unixTimestamp - iosEpochWithTimezoneOffset
                            val line = buildString {
                                append("$index ")
                                // Locale.US fixes the decimal separator to a period with three
                                // decimals, so 1.5 prints as "1.500" on any device locale.
                                append(String.format(Locale.US, "%.3f", iOSTimestamp))
                                append(" ")
                                // Each line reads "index timestamp hr rr..." separated by single
                                // spaces. Heart rate and each RR value are truncated toward zero
                                // by toInt, and a point without RR intervals ends after the heart
                                // rate.
                                append("${dataPoint.hr.toInt()}")
                                dataPoint.rrInts?.forEach { rr ->
                                    append(" ")
                                    append("${rr.toInt()}")
                                }
                            }
                            builder.append(line).append("\n")
                        }

                        zipOut.write(builder.toString().toByteArray())
                        zipOut.closeEntry()
                    }
                }
            }

            zipFile
        } catch (e: Exception) {
            Log.e("SleepDataExportUtils", "Failed to write iOS format file", e)
            throw SleepDataExportException("Failed to create iOS format file: ${e.message}", e)
        }
    }

    // Opens the system chooser to share the exported zip file.
    fun shareFile(context: Context, file: File, label: String) {
        try {
            // The authority must match a FileProvider declared as the package name plus
            // ".fileprovider". A file outside that provider's configured paths makes this call
            // throw, which the catch below reports.
            val uri: Uri? = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )

            val intentBuilder = ShareCompat.IntentBuilder(context).apply {
                setType("application/zip")
                // The stream is attached only for a non-null URI; otherwise the chooser still
                // opens with just the subject and text.
                if (uri != null) {
                    addStream(uri)
                }
                setSubject(label)
                setText("Exported sleep heart rate data")
                setChooserTitle("Share sleep data via")
            }

            // Launches the chooser from the given context.
            intentBuilder.startChooser()
        } catch (e: Exception) {
            // Failures are shown to the user here rather than thrown, unlike the export methods.
            MessageDispatcher.show("Share Error", "Failed to share file: ${e.message}")
        }
    }
}
