package com.telmetor.brainstem.screens.sleep

import android.util.Log
import com.telmetor.brainstem.ble.helpers.AccelPoint
import com.telmetor.brainstem.common.MonoTimer
import com.telmetor.brainstem.common.algo.MeasureSegment
import com.telmetor.brainstem.common.algo.MeasureSegmentForSleep
import com.telmetor.brainstem.common.algo.OrderedDictionaryT
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPoint2
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPoint5
import com.telmetor.brainstem.screens.common.composable.scrollablelinechart.DataPointStorage
import com.telmetor.brainstem.screens.common.devicefragment.DeviceRepository
import com.telmetor.brainstem.screens.sleep.sleep_metrics.CvvHrRepository
import com.telmetor.brainstem.screens.sleep.sleep_metrics.SleepMetricsRepository
import com.telmetor.brainstem.screens.sleep.sleep_rhythms.DipAndSpikesCalculator
import com.telmetor.brainstem.screens.sleep.sleep_rhythms.TimeChunk
import java.io.FileOutputStream
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.flow.update
import kotlin.text.Charsets

/**
 * Utility functions for sleep repository operations.
 */
object SleepRepositoryUtils {

    // Sleep ending messages
    val sleepMessages = listOf(
        "Sweet dreams! 😴",
        "Sleep well and have a restful night! 🌙",
        "May your dreams be peaceful and full of joy! 🌠",
        "Wishing you a night of deep and refreshing sleep! 😌",
        "Rest well and wake up feeling amazing! ☀️",
        "Good night! May your dreams be as wonderful as you are! 💫",
        "Have a cozy and relaxing sleep! 🛏️",
        "Sleep tight! See you in dreamland! ✨",
        "Hope you wake up refreshed and full of energy! 🌅",
        "Let the stars guide you to a peaceful slumber! 🌌",
        "May your sleep be undisturbed and rejuvenating! 😍",
        "Close your eyes and drift into a world of tranquility! 😌",
        "Forget your worries and enjoy a deep sleep! 😇",
        "Relax, recharge, and wake up stronger! 💪",
        "Have a night full of beautiful dreams and peace! 💤"
    )

    // MARK: - Chunk Data Creation

    /**
     * Creates chunk data objects from processed chunks with VLF results.
     * Takes processed MeasureSegments that already have VLF calculated.
     *
     * @param processedChunks List of processed MeasureSegments with VLF already calculated
     * @return List of ChunkData for sleep stage calculation (empty if all fail)
     */
    fun createChunkData(
        processedChunks: List<MeasureSegment>
    ): ArrayList<ChunkData> {
        val chunkDataList = ArrayList<ChunkData>()
        var successfulChunks = 0
        var failedChunks = 0

        for ((index, chunk) in processedChunks.withIndex()) {
            // A chunk with NaN VLF is dropped rather than kept as a gap. The output keeps the
            // input order, so indexes can differ from processedChunks.
            if (!chunk.vlf.isNaN()) {
                chunkDataList.add(
                    ChunkData(
                        startTime = chunk.startTime,
                        endTime = chunk.startTime + 5 * 60_000L,
                        vlf = chunk.vlf,
                        cvv = chunk.cvv
                    )
                )
                successfulChunks++
            } else {
                failedChunks++
                Log.w("SleepRepositoryUtils", "Failed to get VLF for margin-handled chunk $index")
            }
        }

        Log.d("SleepRepositoryUtils", "Processing summary - Total chunks: ${processedChunks.size}, Successful: $successfulChunks, Failed: $failedChunks")
        Log.d("SleepRepositoryUtils", "Created ${chunkDataList.size} chunk data objects")

        return chunkDataList
    }

    /**
     * Creates margin-handled chunks.
     *
     * @param analysis The main sleep analysis data
     * @return List of MeasureSegments with proper margin processing
     */
    fun createMarginChunks(analysis: MeasureSegmentForSleep): List<MeasureSegment> {
        // A missing or empty series yields no chunks, and the caller treats that as no analysis.
        val series = analysis.series ?: return emptyList()
        if (series.map.isEmpty()) {
            Log.w("SleepRepositoryUtils", "Empty series")
            return emptyList()
        }

        Log.d("SleepRepositoryUtils", "Creating chunks with proper margin handling (iOS-equivalent)")
        val start = MonoTimer()

        // The analysis window is 300,000 ms and the margin is 30,000 ms. The log below truncates
        // the elapsed time to whole seconds.
        val windowMs = 5 * 60_000L // 5 minutes
        val marginMs = 30_000L // 30 seconds margin
        val chunks = MeasureSegment.createWithMargins(analysis, windowMs, marginMs)

        Log.d("SleepRepositoryUtils", "Created ${chunks.size} margin-handled chunks, total duration: ${start.elapsedMillis() / 1000} seconds")
        return chunks
    }

    /**
     * Builds VascularRhythmData from cardiovascular data.
     *
     * Level definitions:
     *   * ≥85% = HIGH
     *   * 75-84% = MID
     *   * 65-74% = LOW
     *   * <65% = no level
     *
     * @param cvvData The cardiovascular data with all calculated chunks
     * @return Pair<VascularRhythmData, Double> containing VascularRhythmData object and average CVV percentage
     */
    fun buildVascularRhythmData(cvvData: CardiovascularData?): Pair<VascularRhythmData?, Double> {
        if (cvvData == null || cvvData.dataPoints.isEmpty()) {
            return Pair(null, Double.NaN)
        }

        val warmUpPeriod = 5 * 60_000L
        var sumCvv = 0.0
        var currentStart: Long = 0
        var currentLevel: TimeChunk.Level? = null
        val rhythms = ArrayList<TimeChunk.VascularRhythm>()

        // Filter out warm-up period and calculate summary statistics
        val totalChunks = cvvData.dataPoints.size
        val validCvvChunks = cvvData.dataPoints.filter { 
            // The strict ">" also drops the chunk that starts exactly five minutes in. When
            // sessionStartTime comes from buildCardiovascularData, the earliest chunk always falls
            // inside the warm-up and is excluded.
            it.startTime > cvvData.sessionStartTime + warmUpPeriod && !it.cvv.isNaN() 
        }

        if (validCvvChunks.isEmpty()) {
            Log.w("SleepRepositoryUtils", "buildCvvLeveledChunks: No chunks past warm-up period with valid CVV")
            return Pair(null, Double.NaN)
        }

        // Assign CVV levels, sum CVV and build rhythm segments from level changes
        for (cvv in validCvvChunks) {
            // The thresholds are checked from the top down, and NaN has already been filtered out,
            // so each chunk gets exactly one level or null.
            val level: TimeChunk.Level? = when {
                cvv.cvv >= 85.0 -> TimeChunk.Level.HIGH
                cvv.cvv >= 75.0 -> TimeChunk.Level.MID
                cvv.cvv >= 65.0 -> TimeChunk.Level.LOW
                else -> null
            }

            sumCvv += cvv.cvv

            // A segment runs from the first chunk of a level to the start of the first chunk with
            // a different level. For example, chunks at t, t+5m and t+10m with CVV 90, 88 and 70
            // give HIGH from t to t+10m. The LOW run stays open for the final close below.
            if (level != currentLevel) {
                // A start time of 0 counts as "no open segment". Runs below 65% (null level) are
                // never emitted, but they still split the levels around them.
                if (currentLevel != null && currentStart > 0) {
                    rhythms.add(TimeChunk.VascularRhythm(currentLevel!!, currentStart, cvv.startTime))
                }
                currentStart = if (level != null) cvv.startTime else 0
                currentLevel = level
            }
        }

        // Close final rhythm
        if (validCvvChunks.isNotEmpty() && currentLevel != null && currentStart > 0) {
            // The final segment ends at the last chunk's start, not its end. A level held only by
            // the last chunk therefore yields a zero-length segment, such as LOW from t+10m to
            // t+10m in the example above.
            rhythms.add(TimeChunk.VascularRhythm(currentLevel!!, currentStart, validCvvChunks.last().startTime))
        }

        // Calculate average CVV and summary statistics
        val averageCvv = sumCvv / validCvvChunks.size
        
        val vascularRhythmData = if (rhythms.isNotEmpty()) {
            VascularRhythmData(
                segments = rhythms,
                sessionStartTime = rhythms.minOf { it.start },
                sessionEndTime = rhythms.maxOf { it.end }
            )
        } else {
            // With no levelled segment, the start and end both sit at the end of the warm-up,
            // giving a zero-length span rather than a null result.
            VascularRhythmData(
                segments = rhythms,
                sessionStartTime = cvvData.sessionStartTime + warmUpPeriod,
                sessionEndTime = cvvData.sessionStartTime + warmUpPeriod
            )
        }

        val summary = StringBuilder().apply {
            append("buildCvvLeveledChunks: Total chunks: ").append(totalChunks)
            append(", Valid chunks: ").append(validCvvChunks.size)
            append(", Vascular segments: ").append(rhythms.size)
            append(", Average CVV: ").append(averageCvv).append("%")
        }.toString()

        Log.d("SleepRepositoryUtils", summary)

        return Pair(vascularRhythmData, averageCvv)
    }

    /**
     * Computes sleep metrics from hypnogram data and average CVV.
     *
     * CVV percentage directly uses the average value from buildCvvLeveledChunks().
     *
     * @param hypnogramData The hypnogram data (can be null)
     * @param averageCvv The average CVV percentage from buildCvvLeveledChunks
     * @param analysis The sleep analysis data for heart rate calculation
     * @return SleepMetrics object or null if hypnogramData is null
     */
    fun computeSleepMetrics(
        hypnogramData: HypnogramData?,
        averageCvv: Double,
        analysis: MeasureSegmentForSleep
    ): SleepMetrics? {
        // Without a hypnogram no metrics are returned, even when CVV and heart rate are available.
        if (hypnogramData == null) {
            return null
        }

        // Calculate total sleep duration and other metrics
        val totalSleepMs = hypnogramData.totalDurationMs
        // Durations are in milliseconds and are divided by 3,600,000 to give hours. For example,
        // 27,000,000 ms total and 5,400,000 ms deep sleep give 7.5 h and 1.5 h, which is 20%. Both
        // percentages fall back to 0 when the total is not positive.
        val deepSleepMs = hypnogramData.stats.deepSleepDuration
        val remSleepMs = hypnogramData.stats.remSleepDuration

        // Calculate sleep percentages
        val deepSleepPercentage = if (totalSleepMs > 0.0) (deepSleepMs * 100.0) / totalSleepMs else 0.0
        val remSleepPercentage = if (totalSleepMs > 0.0) (remSleepMs * 100.0) / totalSleepMs else 0.0

        val averageHeartRate = calculateAverageHeartRateForSession(analysis)

        return SleepMetrics(
            totalSleepHours = totalSleepMs / (1000.0 * 60.0 * 60.0),
            deepSleepHours = deepSleepMs / (1000.0 * 60.0 * 60.0),
            remSleepHours = remSleepMs / (1000.0 * 60.0 * 60.0),
            deepSleepPercentage = deepSleepPercentage,
            remSleepPercentage = remSleepPercentage,
            cvvPercentage = averageCvv,
            averageHeartRate = averageHeartRate
        )
    }

    /**
     * Helper function to calculate average heart rate for the session
     */
    private fun calculateAverageHeartRateForSession(
        analysis: MeasureSegmentForSleep
    ): Double {
        val hrSeries = analysis.series
        if (hrSeries == null || hrSeries.map.isEmpty()) {
            return Double.NaN
        }

        var totalHeartRate = 0.0
        var validReadings = 0

        // Use analysis indices to limit processing to the specified window
        val count = if (analysis.count == -1) {
            hrSeries.map.size
        } else {
            analysis.count
        }
        val start = analysis.startIndex
        val end = minOf(start + count, hrSeries.map.size)

        for (i in start until end) {
            // Only the first element is read, and values of zero or below are skipped.
            // For example, readings of 60, 0 and 62 average to 61.
            val heartRateValue = hrSeries.valueAt(i)
            if (heartRateValue != null && heartRateValue.isNotEmpty() && heartRateValue[0] > 0) {
                totalHeartRate += heartRateValue[0]
                validReadings++
            }
        }

        return if (validReadings > 0) {
            totalHeartRate / validReadings
        } else {
            Double.NaN
        }
    }

    /**
     * Builds CardiovascularData from chunk data for CVV chart display.
     *
     * @param chunkDataList List of ChunkData objects with VLF calculations
     * @return CardiovascularData built from chunk data (null if empty)
     */
    fun buildCardiovascularData(chunkDataList: ArrayList<ChunkData>): CardiovascularData? {
        if (chunkDataList.isEmpty()) {
            Log.w("SleepRepositoryUtils", "No chunk data provided for cardiovascular analysis")
            return null
        }
        
        // The session spans the earliest chunk start to the latest chunk end (each end being start
        // + 5 minutes), not the first and last list entries.
        val sessionStartTime = chunkDataList.minOf { it.startTime }
        val sessionEndTime = chunkDataList.maxOf { it.endTime }
        
        val cardiovascularData = CardiovascularData(
            dataPoints = chunkDataList,
            sessionStartTime = sessionStartTime,
            sessionEndTime = sessionEndTime
        )
        
        Log.d("SleepRepositoryUtils", "Successfully created cardiovascular data with ${cardiovascularData.dataPoints.size} data points")
        Log.d("SleepRepositoryUtils", "Valid VLF: ${cardiovascularData.validVlfCount}, Valid CVV: ${cardiovascularData.validCvvCount}")
        
        return cardiovascularData
    }

    /**
     * Processes heart rate data and calculates sleep analysis results.
     *
     * @param analysisResult Heart rate time series
     * @param useHypnogramForSaving If true, saves the sleep analysis data to file and updates the
     *                             sleep metrics and CVV/HR repositories
     * @param logPrefix Prefix for log messages
     * @param rawAccelData Optional raw acceleration data for movement analysis (null if not available)
     */
    fun processHeartRateData(
        analysisResult: OrderedDictionaryT<Long, ShortArray>,
        useHypnogramForSaving: Boolean,
        logPrefix: String,
        rawAccelData: List<AccelPoint>?
    ) {
        Log.d("SleepRepositoryUtils", "$logPrefix: Received ${analysisResult.map.size} heart rate time points")

        // Get the first timestamp of the series
        val firstTimestampMs = analysisResult.keys.firstOrNull()
        // With an empty series this returns before any repository is touched, so the earlier
        // results stay published.
        if (firstTimestampMs == null) {
            Log.e("SleepRepositoryUtils", "$logPrefix: Unable to get start time from time series data (empty or invalid data)")
            return
        }
        val deviceIds = DeviceRepository.splitDeviceName(null)
        
        // Initialize the canonical sleep analysis
        val analysis = MeasureSegmentForSleep(0, analysisResult, firstTimestampMs, deviceIds, 50, false)
        
        // Skip full record calculation completely
        Log.d("SleepRepositoryUtils", "$logPrefix: Skipping full record calculation, proceeding with chunking")
        Log.d("SleepRepositoryUtils", "$logPrefix: Full record metrics - Duration: ${analysis.durationMinutes()}min, VLF: ${analysis.vlf}, HR: ${analysis.averageHr}, SDNN: ${analysis.sdnn}, qualified RRs: ${analysis.validRRCount}")
        
        // Any exception in the chain below leaves this null and is logged. The null is still
        // published afterwards.
        val sleepAnalysisData: SleepAnalysisData? = try {
            Log.d("SleepRepositoryUtils", "Starting optimized chunk analysis")
            
            // Analyze RRI data to identify significant changes and heart rate runs
            val analysisTimer = MonoTimer()
            val rriAnalysis = MeasureSegmentForSleep.analyzeChangesAndRuns(analysis)
            Log.d("SleepRepositoryUtils", "RRI analysis took ${analysisTimer.elapsedMillis()}ms - ${rriAnalysis.changes.size} changes, ${rriAnalysis.runs.size} runs")
            
            // Detect heart rate dips and spikes
            val dipSpikeTimer = MonoTimer()
            val dipSpikeEvents = DipAndSpikesCalculator.detectDips(analysis)
            Log.d("SleepRepositoryUtils", "Dip/spike analysis took ${dipSpikeTimer.elapsedMillis()}ms - ${dipSpikeEvents.size} events")
            
            // Create chunks with proper margin handling
            val marginChunks = createMarginChunks(analysis)
            
            if (marginChunks.isEmpty()) {
                Log.w("SleepRepositoryUtils", "No valid chunks created")
                null
            } else {
                // Convert margin-handled chunks to chunk data for sleep stage calculation
                val chunkDataList = createChunkData(marginChunks)
                
                if (chunkDataList.isEmpty()) {
                    Log.w("SleepRepositoryUtils", "No valid chunk data created")
                    null
                } else {
                    // Calculate sleep stages
                    val hypnogramData = SleepStageCalculator.calculateSleepStagesFromChunkData(chunkDataList)
                    if (hypnogramData != null) {
                        Log.d("SleepRepositoryUtils", "Successfully calculated ${hypnogramData.stages.size} sleep stage segments")
                    } else {
                        Log.w("SleepRepositoryUtils", "Sleep stage calculation returned null")
                    }
                    
                    // Build cardiovascular data for CVV chart
                    val cardiovascularData = buildCardiovascularData(chunkDataList)
                    
                    // Build CVV leveled chunks and get average CVV directly
                    val (vascularRhythmData, averageCvv) = buildVascularRhythmData(cardiovascularData)
                    if (vascularRhythmData != null) {
                        Log.d("SleepRepositoryUtils", "Built ${vascularRhythmData.segments.size} vascular rhythm segments with average CVV: ${averageCvv}%")
                    }
                    
                    // Calculate sleep metrics using hypnogram data and average CVV
                    val sleepMetrics = computeSleepMetrics(hypnogramData, averageCvv, analysis)
                    if (sleepMetrics != null) {
                        Log.d("SleepRepositoryUtils", "Sleep metrics - Total: ${sleepMetrics.totalSleepHours}h, Deep: ${sleepMetrics.deepSleepPercentage}%, REM: ${sleepMetrics.remSleepPercentage}%, CVV: ${sleepMetrics.cvvPercentage}%, AvgHR: ${sleepMetrics.averageHeartRate}bpm")
                    }
                    
                    // Detect movements if acceleration data is available
                    val movementTimer = MonoTimer()
                    val movements = detectMovements(rawAccelData)
                    Log.d("SleepRepositoryUtils", "Movement analysis took ${movementTimer.elapsedMillis()}ms - ${movements.size} movements")
                    
                    // Create the sleep analysis data with all results
                    SleepAnalysisData(
                        hypnogramData = hypnogramData,
                        cardiovascularData = cardiovascularData,
                        vascularRhythmData = vascularRhythmData,
                        sleepMetrics = sleepMetrics,
                        rriChanges = rriAnalysis.changes,
                        heartRateRuns = rriAnalysis.runs,
                        dipSpikeEvents = dipSpikeEvents,
                        movements = movements
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("SleepRepositoryUtils", "Exception during optimized calculation", e)
            null
        }

        // Update the SleepAnalysisRepository with the new sleep analysis data
        SleepAnalysisRepository.cachedData = sleepAnalysisData

        SleepAnalysisRepository.mutableState.update { state ->
            state.withSleepAnalysisData(sleepAnalysisData)
        }
        Log.d("SleepAnalysisRepository", "updateSleepAnalysisData: Updated with new analysis data")

        // Save sleep analysis data to file if requested
        if (useHypnogramForSaving && sleepAnalysisData != null) {
            // The data to save is read back from the published state, with cachedData as a
            // fallback, rather than taken from the local result. That is why the state is updated
            // before saving.
            val finalData = SleepAnalysisRepository.mutableState.value.sleepAnalysisData ?: SleepAnalysisRepository.cachedData
            
            val saveResult = if (finalData != null) {
                // Check if we have any valid data to save
                val hasValidData = finalData.hypnogramData != null || 
                                 finalData.cardiovascularData != null ||
                                 finalData.vascularRhythmData != null ||
                                 finalData.sleepMetrics != null ||
                                 finalData.rriChanges != null ||
                                 finalData.heartRateRuns != null ||
                                 finalData.dipSpikeEvents != null ||
                                 finalData.movements != null
                
                val success = if (hasValidData) {
                    try {
                        val jsonString = SleepAnalysisRepository.gson.toJson(finalData)
                        // GZIPOutputStream is closed before the FileOutputStream, so the gzip
                        // trailer is written before the file closes. The file holds UTF-8 JSON and
                        // replaces any previous contents.
                        FileOutputStream(SleepAnalysisRepository.getSavedFile()).use { fos: FileOutputStream ->
                            GZIPOutputStream(fos).use { gzipOut: GZIPOutputStream ->
                                gzipOut.write(jsonString.toByteArray(Charsets.UTF_8))
                            }
                        }
                        
                        // Count what data was saved for logging
                        val savedItems = mutableListOf<String>()
                        finalData.hypnogramData?.let { savedItems.add("${it.stages.size} sleep stages") }
                        finalData.cardiovascularData?.let { savedItems.add("${it.dataPoints.size} CVV data points") }
                        finalData.vascularRhythmData?.let { savedItems.add("${it.segments.size} vascular segments") }
                        finalData.sleepMetrics?.let { savedItems.add("sleep metrics") }
                        finalData.rriChanges?.let { savedItems.add("${it.size} RRI changes") }
                        finalData.heartRateRuns?.let { savedItems.add("${it.size} HR zone runs") }
                        finalData.dipSpikeEvents?.let { savedItems.add("${it.size} dip/spike events") }
                        finalData.movements?.let { savedItems.add("${it.size} movement events") }
                        
                        Log.d("SleepAnalysisRepository", "saveSleepAnalysisDataInternal: Successfully saved sleep analysis data with ${savedItems.joinToString(", ")}")
                        true
                    } catch (e: Exception) {
                        Log.e("SleepAnalysisRepository", "saveSleepAnalysisDataInternal: Failed to save sleep analysis data", e)
                        false
                    }
                } else {
                    Log.w("SleepAnalysisRepository", "saveSleepAnalysisDataInternal: No data to save")
                    false
                }
                Log.d("SleepAnalysisRepository", "saveSleepAnalysisData: Save result: $success")
                success
            } else {
                Log.w("SleepAnalysisRepository", "saveSleepAnalysisData: No data to save")
                false
            }
            
            // Log the save result
            Log.d("SleepRepositoryUtils", "$logPrefix: Sleep analysis data save result: $saveResult")
        }
        
        // Update sleep metrics and CVV/HR charts with computed results when saving
        val finalSleepMetrics = sleepAnalysisData?.sleepMetrics
        
        // The metrics are non-null only when a hypnogram was produced, so chart history is updated
        // only for runs with sleep stages.
        if (useHypnogramForSaving && finalSleepMetrics != null) {
            
            Log.d("SleepRepositoryUtils", "$logPrefix: Sleep analysis results saved to repositories")
            
            // Update sleep metrics repository
            SleepMetricsRepository.mutableState.update {
                // Create base point from the session metrics and convert to day-specific format
                val basePoint = DataPoint5("")
                basePoint.value1 = finalSleepMetrics.totalSleepHours.toFloat()
                basePoint.value2 = finalSleepMetrics.deepSleepHours.toFloat()
                basePoint.value3 = finalSleepMetrics.remSleepHours.toFloat()
                basePoint.value4 = finalSleepMetrics.deepSleepPercentage.toFloat()
                basePoint.value5 = finalSleepMetrics.remSleepPercentage.toFloat()
                
                // Convert base point to use day-specific time key and label
                val averageDataPoint = it.renderPointWithLabel(basePoint)
                
                // The new point is prepended, so dailyPoints stays newest-first. Each saving call
                // adds another point, even when one for the same day already exists.
                val dataPoints = listOf(averageDataPoint) + it.dailyPoints
                val newState = it.copy(dailyPoints = dataPoints)
                
                // Persist the updated data points to storage
                DataPointStorage.instanceForSleepMetrics.saveDataPoints(dataPoints)
                
                newState
            }
            
            // Update cardiovascular chart repository  
            CvvHrRepository.mutableState.update {
                // Create base point and convert to day-specific format
                val basePoint = DataPoint2("")
                basePoint.value1 = finalSleepMetrics.cvvPercentage.toFloat()
                // Either value may be NaN (no CVV past warm-up, or no positive heart-rate
                // reading), and it is stored as a NaN float.
                basePoint.value2 = finalSleepMetrics.averageHeartRate.toFloat()
                
                // Convert base point to use day-specific time key and label
                val averageDataPoint = it.renderPointWithLabel(basePoint)
                
                val dataPoints = listOf(averageDataPoint) + it.dailyPoints
                val newState = it.copy(dailyPoints = dataPoints)
                
                // Persist the updated data points to storage
                DataPointStorage.instanceForCvvHr.saveDataPoints(dataPoints)
                
                newState
            }
        } else {
            Log.d("SleepRepositoryUtils", "$logPrefix: Sleep analysis results not saved to files (saveToFile=false or metrics are null)")
        }
    }

    /**
     * Helper function to detect movements based on acceleration data
     * (High: >0.2, Low: >0.1, None otherwise; None is not recorded)
     */
    fun detectMovements(accelData: List<AccelPoint>?): ArrayList<Movement> {
        val movements = ArrayList<Movement>()
        
        if (accelData.isNullOrEmpty()) {
            return movements
        }
        
        for (point in accelData) {
            val acceleration = point.acceleration
            val movementType = when {
                // Both thresholds are strict, so exactly 0.2 counts as LOW and exactly 0.1 counts
                // as NONE.
                acceleration > 0.2 -> MovementType.HIGH
                acceleration > 0.1 -> MovementType.LOW
                else -> MovementType.NONE
            }
            
            if (movementType != MovementType.NONE) {
                // Convert the movement timestamp from the accel point
                val movementTime = point.date.time
                // Every point above 0.1 becomes its own event, and consecutive movements are not
                // merged into one.
                movements.add(Movement(type = movementType, timestamp = movementTime))
            }
        }
        
        return movements
    }
}
