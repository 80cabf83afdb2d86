/*
 * Turns a picked file of heart-rate rows, plain text or a ZIP holding a text file, into a list of
 * HeartRatePoint values. importFileData copies the content URI into the cache on the IO dispatcher
 * and tests whether the copy is a ZIP. If it is, extractTextFile pulls out a text entry before
 * parseHeartRateDataFromFile reads the rows. Failures surface as SleepDataImportException, and the
 * copied and extracted cache files are deleted whether parsing succeeds or fails.
 */
package com.telmetor.brainstem.screens.sleep

import android.content.Context
import android.net.Uri
import android.util.Log
import com.telmetor.brainstem.common.model.HeartRatePoint
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.TimeZone
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SleepDataImportUtils {

    /**
     * Seconds added to each row's second column before it is scaled to milliseconds. The lazy
     * block runs once, on first use, so the default zone's offset stays fixed for the process.
     * With a rawOffset of 3600000 ms the result is the base value minus 3600.0.
     */
    val iosEpochWithTimezoneOffset by lazy {
        val iosEpoch = (978307200) // 01.01.2001
        val androidEpoch = (iosEpoch - TimeZone.getDefault().rawOffset / 1000.0)

        androidEpoch.toDouble()
    }


    /**
     * Only the first non-directory entry ending in ".txt" is extracted, and the method returns at
     * once. The match is case-sensitive, so ".TXT" is skipped. A file of the same extracted name
     * already in outputDir is overwritten.
     */
    fun extractTextFile(zipFile: File, outputDir: File): File {
        ZipInputStream(FileInputStream(zipFile)).use { zipInputStream ->
            var zipEntry = zipInputStream.nextEntry

            while (zipEntry != null) {
                if (!zipEntry.isDirectory && zipEntry.name.endsWith(".txt")) {
                    // Only the entry's file name is used, so the output stays inside outputDir
                    val extractedFile = File(outputDir, "extracted_${File(zipEntry.name).name}")
                    FileOutputStream(extractedFile).use { outputStream ->
                        zipInputStream.copyTo(outputStream, DEFAULT_BUFFER_SIZE)
                    }
                    return extractedFile
                }
                zipEntry = zipInputStream.nextEntry
            }
        }

        throw SleepDataImportException("No text file found in ZIP archive")
    }

    suspend fun importFileData(
        context: Context,
        uri: Uri,

        ): List<HeartRatePoint> {
        return withContext(Dispatchers.IO) {
            // This throw sits outside the try below, so it is not wrapped again, and no temp file
            // exists yet to clean up.
            val inputStream = context.contentResolver.openInputStream(uri)
                ?: throw SleepDataImportException("Cannot open the selected file")

            val tempFile = File(context.cacheDir, "imported_sleep_data_${System.currentTimeMillis()}")

            var processedFile: File? = null
            try {
                // Step 1: Save the file to a temporary location
                inputStream.use { input ->
                    tempFile.outputStream().use { output ->
                        input.copyTo(output, DEFAULT_BUFFER_SIZE)
                    }
                }

                // Step 2: Check if the file is a ZIP archive
                val isZipFile = runCatching {
                    // A file that is not a ZIP gives a null first entry, and a probe that throws
                    // is caught by runCatching. Both count as text, so an empty file goes to the
                    // parser and yields an empty list.
                    ZipInputStream(FileInputStream(tempFile)).use { zipStream ->
                        zipStream.nextEntry != null
                    }
                }.getOrDefault(false)

                // Step 3: If it's a ZIP file, extract the text file
                processedFile = if (isZipFile) {
                    extractTextFile(tempFile, context.cacheDir)
                } else {
                    tempFile
                }

                // Step 4: Parse the heart rate data from the processed file
                return@withContext parseHeartRateDataFromFile(processedFile)

            } catch (e: Exception) {
                Log.e("SleepDataImportUtils", "Failed to import file", e)
                // Any failure, including a SleepDataImportException from extraction or parsing, is
                // wrapped in a new one with the cause attached.
                throw SleepDataImportException("Failed to import file: ${e.message}", e)
            } finally {
                // Clean up temporary files
                tempFile.delete()
                // processedFile stays null if the copy failed and equals tempFile for plain text,
                // so only a separate extracted file needs a second delete.
                if (processedFile != null && processedFile != tempFile) {
                    processedFile.delete()
                }
            }
        }
    }

    /**
     * Each line is trimmed and split on runs of whitespace. The first column is never read, the
     * second gives the time, the third the heart rate, and any further columns the RR list. Lines
     * with fewer than three tokens, such as blank lines, are skipped without a log.
     */
    private fun parseHeartRateDataFromFile(file: File): List<HeartRatePoint> {

        val dataList = mutableListOf<HeartRatePoint>()
        var lineCount = 0
        var validPointCount = 0

        try {
            file.bufferedReader().use { reader ->
                reader.lineSequence().forEach { line ->
                    val trimmedLine = line.trim()

                    // Split by whitespace
                    val parts = trimmedLine.split("\\s+".toRegex())

                    // Need at least 3 parts: timestamp, epoch, heart_rate
                    if (parts.size >= 3) {
                        try {
                            // The value is used as seconds. A second column of 120.5 is stored as
                            // (120.5 + iosEpochWithTimezoneOffset) * 1000, truncated to a Long.
                            val timestampMillis = parts[1].toDouble()
                            // Parse heart rate (third column)
                            val heartRate = parts[2].toShort()

                            // Parse RR intervals (remaining columns, if any)
                            val rrIntervals: ShortArray? = if (parts.size > 3) {
                                // The tokens "812 x 0 640" give [812, 640], because non-integers
                                // and values of zero or below are dropped. toShort keeps only the
                                // low 16 bits of a larger Int. With exactly three tokens the field
                                // is null, but extra tokens that are all dropped give an empty
                                // array.
                                parts.drop(3)
                                    .mapNotNull { it.toIntOrNull() }
                                    .filter { it > 0 }
                                    .map { it.toShort() }
                                    .toShortArray()
                            } else null

                           
                            dataList.add(
                                HeartRatePoint(
                                    timestamp = ((timestampMillis + iosEpochWithTimezoneOffset) * 1000).toLong(),
                                    hr = heartRate,
                                    rrInts = rrIntervals
                                )
                            )

                            validPointCount++
                        } catch (e: NumberFormatException) {
                            // Skip lines that can't be parsed
                            Log.w("SleepDataImportUtils", "parseHeartRateDataFromFile: Failed to parse line: $line", e)
                        }
                    }

                    lineCount++
                }
            }

            if (dataList.isNotEmpty()) {
                // The list keeps file order without sorting, so this is the last point's date
                // minus the first point's, in hours.
                val duration = (dataList.last().date.time - dataList.first().date.time) / (1000.0 * 60.0 * 60.0)
                val totalRRIntervals = dataList.sumOf { it.rrInts?.size ?: 0 }
                Log.d("SleepDataImportUtils", "parseHeartRateDataFromFile: Loaded ${dataList.size} points from ${validPointCount} valid lines (of $lineCount total)")
                Log.d("SleepDataImportUtils", "parseHeartRateDataFromFile: Total RR intervals: $totalRRIntervals")
                Log.d("SleepDataImportUtils", "parseHeartRateDataFromFile: Duration: ${String.format("%.2f", duration)} hours")
            } else {
                Log.w("SleepDataImportUtils", "parseHeartRateDataFromFile: No valid heart rate points found in file")
            }

            return dataList

        } catch (e: Exception) {
            Log.e("SleepDataImportUtils", "parseHeartRateDataFromFile: Failed to parse file", e)
            // Per-line number errors are handled above, so this wraps read failures and anything
            // else thrown while building points.
            throw SleepDataImportException("Failed to parse heart rate data: ${e.message}", e)
        }
    }
}
