package com.telmetor.brainstem.screens.sleep

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.telmetor.brainstem.app.BrainstemApplication
import java.io.File
import java.io.FileInputStream
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Repository for storing and retrieving unified sleep analysis data.
 * Provides persistence and reactive state.
 */
object SleepAnalysisRepository {

    /**
     * Starts with no data and not calculating; init fills in data if a saved file loads.
     */
    val mutableState = MutableStateFlow(SleepState(sleepAnalysisData = null, isCalculating = false))
    val state: StateFlow<SleepState> = mutableState.asStateFlow()
    
    private const val TAG = "SleepAnalysisRepository"
    
    // Thread-safe Gson instance for JSON operations
    val gson: Gson = GsonBuilder().create()
    
    fun getSavedFile(): File {
        return File(BrainstemApplication.getInstance().filesDir, "Sleep_analysis_V1.json.gz")
    }

    // In-memory cached sleep analysis data
    var cachedData: SleepAnalysisData? = null

    /**
     * Load the saved data when the repository is first used.
     */
    init {
        // Load saved data if not already loaded
        if (cachedData == null) {
            // Runs on first access to this object, on the caller's thread, so that thread waits
            // for the gzip read and JSON parse. Property initializers above run first in
            // declaration order, so gson is ready here.
            val savedData = loadSavedData()
            if (savedData != null) {
                cachedData = savedData
                Log.d(TAG, "loadCachedSleepData: Loaded unified sleep analysis data")
            }
        }
        
        // Update state with cached data if available
        cachedData?.let { data ->
            // Only update if we don't already have data set
            if (mutableState.value.sleepAnalysisData == null) {
                mutableState.update { currentState ->
                    currentState.withSleepAnalysisData(data)
                }
            }
        }
    }
    
    /**
     * Delete the saved sleep analysis data file.
     */
    fun clearSavedData() {
        try {
            val cleared = if (getSavedFile().exists()) {
                // A false result is only logged; callers get no error.
                getSavedFile().delete()
            } else {
                true // File doesn't exist, consider it cleared
            }
            Log.d(TAG, "clearSavedSleepAnalysisDataInternal: Cleared sleep analysis data file, deleted: $cleared")
        } catch (e: Exception) {
            Log.e(TAG, "clearSavedSleepAnalysisDataInternal: Failed to clear sleep analysis data", e)
        }
    }

    /**
     * Drops the held analysis, in memory and on disk, before a new recording.
     */
    fun clearSleepAnalysisData() {
        cachedData = null
        mutableState.update { it.withSleepAnalysisData(null) }
        clearSavedData()
    }

    /**
     * Set the calculating state.
     */
    fun setCalculating(calculating: Boolean) {
        // Calls with the current value change nothing and log nothing. Starting a calculation
        // drops the current data so old results aren't shown; finishing keeps whatever data is
        // set.
        if (mutableState.value.isCalculating != calculating) {
            mutableState.update { currentState ->
                SleepState(
                    sleepAnalysisData = if (calculating) null else currentState.sleepAnalysisData,
                    isCalculating = calculating
                )
            }
            Log.d(TAG, "setCalculationState: isCalculating=$calculating")
        }
    }
    
    /**
     * Load saved sleep analysis data from the gzip-compressed file on disk.
     */
    private fun loadSavedData(): SleepAnalysisData? {
        try {
            if (!getSavedFile().exists()) {
                Log.d(TAG, "loadSavedSleepAnalysisDataInternal: No saved sleep analysis file found")
                return null
            }

            val json = FileInputStream(getSavedFile()).use { fileStream ->
                GZIPInputStream(fileStream).use { it.bufferedReader().readText() }
            }
            // A blank file yields null but, unlike a parse failure, stays on disk.
            if (json.isBlank()) {
                Log.w(TAG, "loadSavedSleepAnalysisDataInternal: Empty sleep analysis file")
                return null
            }
            
            val savedData = gson.fromJson(json, SleepAnalysisData::class.java)

            // Log summary of loaded data
            val dataParts = mutableListOf<String>()
            savedData.hypnogramData?.let { dataParts.add("${it.stages.size} sleep stages") }
            savedData.cardiovascularData?.let { dataParts.add("${it.dataPoints.size} CVV data points") }
            savedData.vascularRhythmData?.let { dataParts.add("${it.segments.size} vascular segments") }
            savedData.sleepMetrics?.let { dataParts.add("sleep metrics") }

            savedData.rriChanges?.let { dataParts.add("${it.size} RRI changes") }
            savedData.heartRateRuns?.let { dataParts.add("${it.size} HR zone runs") }
            savedData.dipSpikeEvents?.let { dataParts.add("${it.size} dip/spike events") }
            savedData.movements?.let { dataParts.add("${it.size} movement events") }

            Log.d(TAG, "loadSavedSleepAnalysisDataInternal: Successfully loaded sleep analysis data with ${dataParts.joinToString(", ")}")
            return savedData
        } catch (e: Exception) {
            // Any failure, such as bad gzip or JSON that doesn't fit SleepAnalysisData, deletes
            // the file so later loads start empty instead of failing on it again.
            Log.e(TAG, "loadSavedSleepAnalysisDataInternal: Failed to load sleep analysis data, file may be corrupted", e)

            // Delete the corrupted file
            clearSavedData()
            return null
        }
    }
}
