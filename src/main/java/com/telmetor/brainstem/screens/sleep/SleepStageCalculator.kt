package com.telmetor.brainstem.screens.sleep

import android.util.Log
import kotlin.math.roundToInt

/**
 * Turns per-chunk VLF values into hypnogram segments, with thresholds derived from each session's
 * own VLF values.
 */
class SleepStageCalculator {

    companion object {
        /**
         * Calculates sleep stages from processed ChunkData using VLF thresholds derived from the data:
         * - Deep sleep: VLF < deep threshold
         * - Awake/wake: VLF > 3x the REM threshold
         * - REM sleep: REM threshold < VLF <= awake threshold
         * - Light sleep: everything else
         *
         * @param chunks List of processed ChunkData
         * @return HypnogramData with sleep stage segments, or null if there is no data or the thresholds are invalid
         */
        fun calculateSleepStagesFromChunkData(chunks: ArrayList<ChunkData>): HypnogramData? {
            if (chunks.isEmpty()) {
                Log.w("SleepStageCalculator", "calculateSleepStagesFromChunkData: No chunk data provided")
                return null
            }
            
            Log.d("SleepStageCalculator", "calculateSleepStagesFromChunkData: Processing ${chunks.size} chunk data objects")

            val segments = mutableListOf<Triple<SleepStage, Long, Long>>() // Stage, startTime, endTime
            
            // Calculate deep sleep threshold dynamically: 2.5x the mean of the 30 lowest VLF values
            val deepSleepThreshold = calculateDeepSleepThresholdFromChunkData(chunks)

            
            // Calculate REM sleep threshold: half of the 21st highest VLF value
            val remSleepThreshold = calculateRemSleepThresholdFromChunkData(chunks)


            // Validate thresholds
            if (deepSleepThreshold <= 0.0 || remSleepThreshold <= 0.0) {
                // Negative thresholds are also rejected. Fewer than 30 non-NaN VLF values makes
                // the deep threshold 0.0 and ends here.
                Log.w("SleepStageCalculator", "calculateSleepStagesFromChunkData: Invalid thresholds - deep: $deepSleepThreshold, rem: $remSleepThreshold")
                return null
            }

            // Example: if the 21st highest VLF is 40, the REM threshold is 20 and the awake
            // threshold is 60.
            val awakeSleepThreshold = computeAwakeSleepThreshold(remSleepThreshold)

            // Maximum number of chunks in a light run that is turned into REM
            val mergeThreshold = 10.0.roundToInt()

            Log.d("SleepStageCalculator", "Thresholds - Deep: $deepSleepThreshold, REM: $remSleepThreshold, Awake: $awakeSleepThreshold")
            Log.d("SleepStageCalculator", "Classification ranges - AWAKE: >$awakeSleepThreshold, REM: $remSleepThreshold-$awakeSleepThreshold, LIGHT: $deepSleepThreshold-$remSleepThreshold, DEEP: <$deepSleepThreshold")


            // Statistics tracking
            var deepSleepCount = 0
            var remSleepCount = 0
            var deepSleepVLF = 0.0
            var remSleepVLF = 0.0
            var deepSleepTotalDuration = 0L
            var remSleepTotalDuration = 0L

            // Deep chunks also go into lightSet so they belong to light runs. A run holding one is
            // never merged into REM. DEEP still wins when segments are built because deepSet is
            // checked first.
            val deepSet = mutableSetOf<Int>()
            val remSet = mutableSetOf<Int>()
            val awakeSet = mutableSetOf<Int>()
            val lightSet = mutableSetOf<Int>()
            
            // Pre-classify all chunks
            chunks.forEachIndexed { index, chunk ->
                val vlf = chunk.vlf
                // Branch order matters: awake is tested before REM and deep, so a value above the
                // awake threshold is never DEEP. A NaN VLF fails every comparison and lands in
                // lightSet.
                when {
                    vlf > awakeSleepThreshold -> {
                        awakeSet.add(index)
                    }
                    vlf > remSleepThreshold -> {
                        remSet.add(index)
                    }
                    vlf < deepSleepThreshold -> {
                        deepSet.add(index)
                        lightSet.add(index)
                    }
                    else -> {
                        lightSet.add(index)
                    }
                }
            }
            
            // Short light runs that contain no deep chunk become REM
            val remAdding = mutableSetOf<Int>()
            // Sorted because groupConsecutive only joins ascending neighbours. With mergeThreshold
            // 10, a run of 8 light chunks with no deep chunk becomes REM. A run of 11, or any run
            // holding a deep chunk, stays LIGHT.
            for (range in groupConsecutive(lightSet.sorted())) {
                if (range.count() <= mergeThreshold && range.all { it !in deepSet }) {
                    remAdding.addAll(range)
                }
            }
            remSet.addAll(remAdding)
            lightSet.removeAll(remAdding)
            // A first REM run that starts before the first LIGHT run ends becomes LIGHT
            val firstLight = groupConsecutive(lightSet.sorted()).firstOrNull()
            // lightSet and remSet are disjoint here, so the test below holds only when the first
            // REM run starts before the first LIGHT run.
            val firstRem = groupConsecutive(remSet.sorted()).firstOrNull()

            if (firstLight != null && firstRem != null) {
                if (firstRem.first < firstLight.last + 1) {
                    firstRem.forEach {
                        remSet.remove(it)
                        lightSet.add(it)
                    }
                }
            }
            
            // Counts are taken after both REM adjustments, so they match the stages used for the
            // segments.
            deepSleepCount = deepSet.size
            remSleepCount = remSet.size
            // Build sleep stage segments
            var currentStage = SleepStage.UNKNOWN
            var previousStage = SleepStage.UNKNOWN
            var stageStartTime = 0L
            var currentEndTime = 0L

            chunks.forEachIndexed { index, chunk ->
                // Use the pre-classified indices
                currentStage = when {
                    index in deepSet -> {
                        // VLF is summed only for chunks that end up DEEP or REM, feeding the
                        // per-stage means in SleepStats.
                        deepSleepVLF += chunk.vlf
                        SleepStage.DEEP
                    }
                    index in remSet -> {
                        if (!chunk.vlf.isNaN()) remSleepVLF += chunk.vlf
                        SleepStage.REM
                    }
                    index in awakeSet -> {
                        SleepStage.AWAKE
                    }
                    index in lightSet -> {
                        SleepStage.LIGHT
                    }
                    else -> SleepStage.UNDEFINED
                }

                // A segment ends at the start time of the first chunk of the next stage, so
                // consecutive segments share their boundary.
                currentEndTime = chunk.startTime
                
                // Track stage transitions for duration calculation
                if (currentStage != previousStage) {
                    // End previous segment
                    if (previousStage != SleepStage.UNKNOWN && previousStage != SleepStage.UNDEFINED) {
                        if (currentStage != SleepStage.UNKNOWN && currentStage != SleepStage.UNDEFINED) {
                            // A start time of 0 counts as no open segment, so a segment starting
                            // at time 0 is not recorded.
                            if (stageStartTime > 0L) {
                                val segmentDuration = currentEndTime - stageStartTime

                                // Update statistics
                                when (previousStage) {
                                    // Only DEEP and REM durations are totalled; LIGHT and AWAKE
                                    // segments are recorded but not summed.
                                    SleepStage.DEEP -> deepSleepTotalDuration += segmentDuration
                                    SleepStage.REM -> remSleepTotalDuration += segmentDuration
                                    else -> {}
                                }

                                segments.add(Triple(previousStage, stageStartTime, currentEndTime))
                                stageStartTime = currentEndTime
                            }
                        } else {
                            // Moving into UNKNOWN or UNDEFINED drops the open segment. The next
                            // defined stage reopens one through the else branch below.
                            stageStartTime = 0L
                        }
                    } else {
                        stageStartTime = currentEndTime
                    }
                    previousStage = currentStage
                }
            }
            
            // Close final segment
            if (stageStartTime > 0L && currentEndTime > 0L && currentStage != SleepStage.UNKNOWN && currentStage != SleepStage.UNDEFINED) {
                // The last segment ends at the last chunk's endTime, matching sessionEnd below.
                val segmentDuration = chunks.last().endTime - stageStartTime

                when (currentStage) {
                    SleepStage.DEEP -> deepSleepTotalDuration += segmentDuration
                    SleepStage.REM -> remSleepTotalDuration += segmentDuration
                    else -> {}
                }

                segments.add(Triple(currentStage, stageStartTime, chunks.last().endTime))
            }
            
            // Convert to proper format
            val stageSegments = segments.map { (stage, startTime, endTime) ->
                SleepStageSegment(stage, startTime, endTime)
            }
            
            // chunks is non-empty here, so the 0L fallbacks are not reached.
            val sessionStart = chunks.firstOrNull()?.startTime ?: 0L
            val sessionEnd = chunks.lastOrNull()?.endTime ?: 0L
            
            val stats = SleepStats(
                deepSleepCount = deepSleepCount,
                remSleepCount = remSleepCount,
                deepSleepVLF = deepSleepVLF,
                remSleepVLF = remSleepVLF,
                deepSleepDuration = deepSleepTotalDuration,
                remSleepDuration = remSleepTotalDuration
            )

            Log.d("SleepStageCalculator", "Sleep analysis complete - ${stageSegments.size} stage segments, Deep: ${stats.deepSleepCount}, REM: ${stats.remSleepCount}")

            return HypnogramData(stageSegments, sessionStart, sessionEnd, stats)
        }
        
        /**
         * Helper function to group consecutive integers into ranges
         * 
         *         Converts a list of integers into a list of ranges where consecutive integers
         *         are grouped together. This is useful for analyzing patterns in chunk indices.
         *         Example: [1, 2, 3, 5, 6, 8] -> [1-3, 5-6, 8-8]
         */
        fun groupConsecutive(indices: List<Int>): List<IntRange> {
            // Expects ascending input without duplicates. A repeated value starts a new range,
            // e.g. [1, 1, 2] gives 1..1 and 1..2.
            if (indices.isEmpty()) return emptyList()
            
            val ranges = mutableListOf<IntRange>()
            var start = indices[0]
            var end = indices[0]
            
            for (i in 1 until indices.size) {
                if (indices[i] == end + 1) {
                    end = indices[i]
                } else {
                    ranges.add(start..end)
                    start = indices[i]
                    end = indices[i]
                }
            }
            ranges.add(start..end)
            
            return ranges
        }

        private fun calculateRemSleepThresholdFromChunkData(chunks: List<ChunkData>): Double {

            val vlfValues = chunks.map { it.vlf }
                .filter { !it.isNaN() } // Filter out NaN values

            // NaN values are dropped first, so 21 real values are needed.
            val remSleepCandidates = vlfValues
                .sortedDescending()
                .take(21)

            // With fewer than 21 values this returns 0.0, which makes the caller return null.
            return if (remSleepCandidates.size == 21) {
                remSleepCandidates.last() * 0.5
            } else {
                Log.w("SleepStageCalculator", "calculateRemSleepThresholdFromChunkData: Only ${remSleepCandidates.size} valid VLF values, need 21")
                0.0 // Fallback threshold
            }

        }

        /**
         * This equals 1.5 times the 21st highest VLF value.
         */
        private fun computeAwakeSleepThreshold(remSleepThreshold: Double): Double {
            return remSleepThreshold * 3.0
        }

        /**
         * Calculate deep sleep threshold dynamically:
         * - Take mean of the 30 lowest VLF values from ChunkData
         * - Multiply by 2.5 to get the threshold
         */
        private fun calculateDeepSleepThresholdFromChunkData(chunks: List<ChunkData>): Double {

            val vlfValues = chunks.map { it.vlf }
                .filter { !it.isNaN() } // Filter out NaN values

            val deepSleepCandidates = vlfValues
                .sorted()
                .take(30)


            // Example: 30 lowest values averaging 8 give a threshold of 20. With fewer than 30
            // non-NaN values this returns 0.0 and the caller returns null.
            return if (deepSleepCandidates.size == 30) {
                deepSleepCandidates.average() * 2.5
            } else {
                Log.w("SleepStageCalculator", "calculateDeepSleepThresholdFromChunkData: Only ${deepSleepCandidates.size} valid VLF values, need 30")
                0.0 // Fallback threshold
            }
        }

        
    }
}
