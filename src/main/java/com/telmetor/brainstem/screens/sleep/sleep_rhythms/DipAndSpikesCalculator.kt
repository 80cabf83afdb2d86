package com.telmetor.brainstem.screens.sleep.sleep_rhythms

import android.util.Log

import com.telmetor.brainstem.common.algo.MeasureSegment
import com.telmetor.brainstem.common.algo.MeasureSegmentForSleep

/**
 * Dip‑and‑spike analyzer specifically for **long‑term sleep periods**.
 *
 * The record is chopped into non-overlapping 5-minute chunks, and each chunk
 * goes through a multi-stage pipeline:
 *     1. **Candidate Generation**: runs of values at or below 95% of the chunk average
 *        become candidate dips (runs at or above 108% are tracked as spikes).
 *     2. **Coalescing**: dip ranges that lie at most one sample apart are merged.
 *     3. **Cyclical Time Filtering**: dips whose dip‑to‑dip interval falls outside
 *        (`10s`, `60s`) are dropped, as are the first and last (boundary) dips.
 *     4. **Group Filtering**: the remaining dips are grouped by gaps of at most 60s,
 *        and only groups holding enough dips are kept.
 */
object DipAndSpikesCalculator {

    // Chunk length and slide step (5 minutes)
    private const val CHUNK_LENGTH_TILL_NIGHT_ENDS_millis = 5 * 60_000.toLong()
    /**
     * Slide equals chunk length (5 × 60,000 = 300,000 ms), so chunks never overlap and a dip
     * crossing a boundary is split between two chunks.
     */
    private const val SLIDE_LENGTH_TILL_NIGHT_ENDS_millis = 5 * 60_000.toLong()

    /**
     * Counts reconstructed values, not raw samples. Ranges are half-open, so a run of exactly 3
     * values qualifies.
     */
    private const val MIN_DIP_DURATION_SAMPLES = 3 // Minimum samples for a valid dip or spike
    /**
     * A gap of one value still merges: 0..4 and 6..9 give distance 6 - 4 - 1 = 1, so they become
     * 0..9.
     */
    private const val DIP_COALESCE_GAP_SAMPLES = 1 // How many samples apart dips can be to be merged

    // Accepted dip-to-dip interval for a cyclical dip
    private const val MIN_TIME_DIFF_MS = 10 * 1000.0
    /**
     * Compared against differences of series keys, so these limits assume millisecond timestamps.
     */
    private const val MAX_TIME_DIFF_MS = 60 * 1000.0

    // Largest time gap between consecutive dips of one group
    private const val MAX_GAP_MS = 60 * 1000.0
    // Minimum number of dips a group must hold to be kept
    private const val COMPOSITE_MIN_DIPS_IN_CHUNK = 5

    /**
     * With an average of 80, spikes need at least 86.4 and dips at most 76.
     */
    private val SPIKE_DETECTION_FRACTIONAL_TOLERANCE = 1.08 // Value must be 8% or more above the average
    private val DIP_DETECTION_FRACTIONAL_TOLERANCE = 0.95 // Value must be 5% or more below the average

    /**
     * Returns only DIP events, sorted by start time. Returns an empty list when no chunks can be
     * made.
     */
    fun detectDips(
        sleep: MeasureSegmentForSleep
    ): List<DipSpikeEvent> {
        Log.d("DipAndSpikesCalculator", "Starting dip and spike calculation...")

        // --- 1. "Chop up the record" using MeasureSegment for spike/dip detection ---
        val chunks =
            MeasureSegment.chunk(sleep,
                CHUNK_LENGTH_TILL_NIGHT_ENDS_millis, SLIDE_LENGTH_TILL_NIGHT_ENDS_millis)

        if (chunks.isEmpty()) {
            Log.w("DipAndSpikesCalculator", "Record chopping for dip/spike analysis FAILED. No chunks were created.")
            return emptyList()
        }
        Log.d("DipAndSpikesCalculator", "Record CHOPPED UP in ${chunks.size} non-overlapping chunks for dip/spike analysis.")

        // Now that the initial chunks are created, we need to find the dips within them
        val allDipSpikeEvents = mutableListOf<DipSpikeEvent>()
        // Each chunk is judged against its own average, so thresholds move with the chunk's level.
        chunks.forEach { chunk ->
            // Reconstruct the (value, timestamp) list from the chunk's series,
            // EXCLUDING values <= 0 for average calculation.
            val (reconstructedPoints, averageDipValue) = run {
                // A chunk without a series yields NaN and is skipped below.
                val chunkSeries = chunk.series ?: return@run Pair(
                    emptyList<Pair<Double, Long>>(),
                    Double.NaN
                 )
                val valuesTimestamps: MutableList<Pair<Double, Long>> = mutableListOf()
                var sum = 0.0
                var positiveCount = 0

                val chunkEndIndex = chunk.startIndex + chunk.count
                // Out-of-range chunks are logged and leave the list empty, so the chunk is skipped
                // rather than throwing.
                if (chunkEndIndex > chunkSeries.map.size) {
                    Log.e("DipAndSpikesCalculator", "Chunk indices [${chunk.startIndex}..${chunkEndIndex}] are out of bounds for series size [${chunkSeries.map.size}]")
                } else {
                    // One sample can add several values under the same timestamp. Indices into
                    // reconstructedPoints therefore count values, and two dips can share a
                    // timestamp.
                    for (idx in chunk.startIndex until chunkEndIndex) {
                        val timestamp = chunkSeries.keys[idx]
                        val values = chunkSeries.valueAt(idx)
                        // Skip the first value of each sample; only samples holding more than one value count
                        if (values != null && values.size > 1) {
                            for (i in 1 until values.size) {
                                val value = values[i].toDouble()
                                // Non-positive values are left out of both the list and the
                                // average, so dip runs pass straight over them.
                                if (value > 0) {
                                    valuesTimestamps.add(Pair(value, timestamp))
                                    sum += value
                                    positiveCount++
                                } // Skip values <= 0 for this list
                            }
                        }
                    }
                }

                // No positive value means NaN, which skips the chunk.
                val avg = if (positiveCount > 0) {
                    sum / positiveCount
                } else {
                    Double.NaN
                }

                Pair(valuesTimestamps, avg)
            }

            // Skip chunks without usable values
            if (reconstructedPoints.isEmpty() || averageDipValue.isNaN()) {
                return@forEach
            }

            // Define dip threshold slightly below average (e.g. 5% below)
            val dipThreshold = averageDipValue * DIP_DETECTION_FRACTIONAL_TOLERANCE
            // Define the high threshold for finding spikes (e.g. an 8% increase over average)
            val spikeThreshold = averageDipValue * SPIKE_DETECTION_FRACTIONAL_TOLERANCE

            // -1 means no run is open.
            var currentDipStartIndex = -1
            var currentSpikeStartIndex = -1
            val initial_dipRanges: MutableList<IntRange> = mutableListOf()
            val initial_spikeRanges: MutableList<IntRange> = mutableListOf()

            // -----------------------------------------------------------------------
            // == START: DETECT MINI-DIPS & SPIKES
            // (only 1 sided bounding check, NO RHYTHMIC/CYCLICAL requirements)
            // -----------------------------------------------------------------------
            reconstructedPoints.forEachIndexed { i, (ppgValue, _) ->
                // no need to calculate timeDiffMs, as we're not checking the rhythm/cycle

                // Dip detection
                if (ppgValue <= dipThreshold) {
                    if (currentDipStartIndex == -1) currentDipStartIndex = i
                } else {
                    if (currentDipStartIndex != -1) {
                        // The range is half-open, so value i is not part of the dip.
                        val dipRangeEndIndex = i // Dip ends *before* current point i
                        if ((dipRangeEndIndex - currentDipStartIndex) >= MIN_DIP_DURATION_SAMPLES) {
                            initial_dipRanges.add(currentDipStartIndex until dipRangeEndIndex)
                        }
                        currentDipStartIndex = -1 // Reset for next dip
                    }
                }

                // Spike detection
                if (ppgValue >= spikeThreshold) {
                    if (currentSpikeStartIndex == -1) currentSpikeStartIndex = i
                } else {
                    if (currentSpikeStartIndex != -1) {
                        val spikeRangeEndIndex = i // Spike ends *before* current point i
                        if ((spikeRangeEndIndex - currentSpikeStartIndex) >= MIN_DIP_DURATION_SAMPLES) {
                            initial_spikeRanges.add(currentSpikeStartIndex until spikeRangeEndIndex)
                        }
                        currentSpikeStartIndex = -1 // Reset for next spike
                    }
                }
            }
            // Handle any dip still open at the end of the chunk
            if (currentDipStartIndex != -1) {
                // Without this step, a run reaching the chunk's end would be lost.
                val dipRangeEndIndex = reconstructedPoints.size
                if ((dipRangeEndIndex - currentDipStartIndex) >= MIN_DIP_DURATION_SAMPLES) {
                    initial_dipRanges.add(currentDipStartIndex until dipRangeEndIndex)
                }
            }
            // Handle any spike still open at the end of the chunk
            if (currentSpikeStartIndex != -1) {
                val spikeRangeEndIndex = reconstructedPoints.size
                if ((spikeRangeEndIndex - currentSpikeStartIndex) >= MIN_DIP_DURATION_SAMPLES) {
                    initial_spikeRanges.add(currentSpikeStartIndex until spikeRangeEndIndex)
                }
            }

            // Spike ranges found above are dropped whenever a chunk has no dip.
            if (initial_dipRanges.isEmpty()) {
                return@forEach
            }
            Log.d("DipAndSpikesCalculator", "  Stage 1 - Found ${initial_dipRanges.size} candidate dip ranges")

            // -----------------------------------------------------------------------
            // == START: COALESCE DIPS
            // (joins mini-dips that are close to each other)
            // -----------------------------------------------------------------------
            val coalescedDipRanges = mutableListOf<IntRange>()
            if (initial_dipRanges.isNotEmpty()) {
                val sortedDipRanges = initial_dipRanges.sortedBy { it.first }

                var currentEventRange = sortedDipRanges[0]
                for (i in 1 until sortedDipRanges.size) {
                    val nextEventRange = sortedDipRanges[i]
                    val distanceToNextEvent = nextEventRange.first - currentEventRange.last - 1 // MINUS 1: Adjacent ranges (like 0-5 and 6-10) will now be treated as one event
                    // Check if NextEventRange should be joined with CurrentEventRange
                    if (distanceToNextEvent <= DIP_COALESCE_GAP_SAMPLES) {
                        // merge adjacent ranges, by creating new_IntRange, containing 2 ranges
                        val mergedRange = currentEventRange.first..nextEventRange.last
                        // The merged range also covers the gap value, even though that value lies
                        // above the threshold.
                        currentEventRange = mergedRange
                    } else {
                        // If the next event is too far, finalize the current event range.
                        coalescedDipRanges.add(currentEventRange)
                        currentEventRange = nextEventRange
                    }
                }
                // Add the very last processed event range to the list.
                coalescedDipRanges.add(currentEventRange)
            }
            Log.d("DipAndSpikesCalculator", "  Stage 2 - After coalescing: ${coalescedDipRanges.size} ranges")

            // -----------------------------------------------------------------------
            // == START: DETECT CYCLICAL DIPS
            // (drops dips whose dip-to-dip interval does not fit the rhythm)
            // -----------------------------------------------------------------------
            var filteredDipRanges: List<IntRange> = if (coalescedDipRanges.isNotEmpty()) {
                // A single dip has no interval to test.
                if (coalescedDipRanges.size < 2) {
                    emptyList() // Not enough dips to form a rhythmic event
                } else {
                    val rangesToKeep = coalescedDipRanges.toMutableList()
                    val rangesToBurn = mutableSetOf<IntRange>()
                    // Every pair is tested on the unmodified list before anything is removed.
                    for (i in 0 until rangesToKeep.size - 1) {
                        val currentDipRange = rangesToKeep[i]
                        val nextDipRange = rangesToKeep[i + 1]

                        // Find the time difference between the start of each pair of ranges.
                        val currentDipTime = reconstructedPoints[currentDipRange.first].second.toDouble()
                        // Measured between the first values of consecutive dips, in timestamp
                        // units.
                        val interDipInterval = reconstructedPoints[nextDipRange.first].second - currentDipTime

                        // If the interval is outside our acceptable cyclical range, mark both ranges for deletion.
                        if (interDipInterval < MIN_TIME_DIFF_MS || interDipInterval > MAX_TIME_DIFF_MS) {
                            // Both dips of a pair that is out of range are removed, even if each
                            // fits its other neighbour.
                            rangesToBurn.add(currentDipRange)
                            rangesToBurn.add(nextDipRange)
                        }
                    }

                    // The last range is a boundary case
                    if (rangesToKeep.isNotEmpty()) {
                        // The last dip is always removed.
                        rangesToBurn.add(rangesToKeep.last())
                    }

                    // Actually remove the ranges that don't fit the rhythm.
                    rangesToKeep.removeAll(rangesToBurn)
                    // The first range is a boundary case too
                    if (rangesToKeep.size > 1) {
                        // The first dip is removed only while more than one remains. With two
                        // fitting dips, only the first survives.
                        rangesToKeep.removeAt(0)
                    }
                    rangesToKeep
                }
            } else {
                emptyList()
            }
            Log.d("DipAndSpikesCalculator", "  Stage 3 - After cyclical filtering: ${filteredDipRanges.size} ranges")

            // -----------------------------------------------------------------------
            // == START: GROUP DIPS
            // (keeps only groups of close dips that are large enough)
            // -----------------------------------------------------------------------
            if (filteredDipRanges.isNotEmpty()) {
                val sortedRanges = filteredDipRanges.sortedBy { it.first }
                val groupedRanges = mutableListOf<IntRange>()
                val currentGroup = mutableListOf<IntRange>()
                for (range in sortedRanges) {
                    if (currentGroup.isEmpty()) {
                        currentGroup.add(range)
                        continue
                    }
                    // The gap runs from the start of the group's previous dip to the start of this
                    // one.
                    val lastGroupTime = reconstructedPoints[currentGroup.last().first].second.toDouble()
                    if (reconstructedPoints[range.first].second - lastGroupTime > MAX_GAP_MS) {
                        // The gap ends the current group
                        if (currentGroup.size >= COMPOSITE_MIN_DIPS_IN_CHUNK) {
                            groupedRanges.addAll(currentGroup)
                        }
                        currentGroup.clear()
                        currentGroup.add(range)
                    } else {
                        currentGroup.add(range)
                    }
                }
                // Flushes the trailing group, which the loop never closes.
                if (currentGroup.size >= COMPOSITE_MIN_DIPS_IN_CHUNK) {
                    groupedRanges.addAll(currentGroup)
                }
                // Becomes empty if no group holds five dips.
                filteredDipRanges = groupedRanges
            }
            Log.d("DipAndSpikesCalculator", "  Stage 4 - After group filtering: ${filteredDipRanges.size} ranges")

            filteredDipRanges.forEach {
                // Each event is stamped with its dip's first value's timestamp.
                val timestamp = reconstructedPoints[it.first].second
                allDipSpikeEvents.add(DipSpikeEvent(DipSpikeEvent.Type.DIP, timestamp))
            }
        }

        // Chunks are concatenated, so sorting fixes the overall order.
        return allDipSpikeEvents.sortedBy { it.startTime }
    }
}
