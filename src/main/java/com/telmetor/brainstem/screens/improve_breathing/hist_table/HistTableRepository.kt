/*
 * Keeps the history table's points in a state flow, and loads them from a JSON file in app storage
 * when the object is first accessed. It rewrites the whole file after each append. The init block
 * reads the file on the IO dispatcher and swaps in the points, sorted newest first.
 * appendDataPoint adds a point, sorts the list again, and starts a background save of the new
 * list. Both paths use the same state flow and file name.
 */
package com.telmetor.brainstem.screens.improve_breathing.hist_table

import com.google.gson.reflect.TypeToken
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.screens.common.MessageDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.File

object HistTableRepository {
    private val scope = BrainstemApplication.scope
    private val state = MutableStateFlow(HistTableState(emptyList(), false))
    val stateFlow = state.asStateFlow()
    // Rows shown in the results table
    const val maxPoints = 10

    init {
        // Load previously saved points from disk, newest first
        scope.launch (Dispatchers.IO){
            val context = BrainstemApplication.getInstance().applicationContext
            val filename = "breath_exercise_table_points_v1.json"
            val file = File(context.filesDir, filename)
            // A missing file, or any failure to read or parse it, leaves the current points
            // unchanged.
            val pointsList = if (file.exists()) {
                try {
                    val json = file.readText()
                    val type = object : TypeToken<List<HistTablePoint>>() {}.type
                    gson.fromJson<List<HistTablePoint>>(json, type)
                } catch (e: Exception) {
                    null
                }
            } else null
            if (pointsList != null) {
                state.update { HistTableState.withPoints(it, pointsList.sortedByDescending { it.dateTime }) }
            }
        }
    }

    fun appendDataPoint(point: HistTablePoint) {
        state.update {
            // Sorting by descending dateTime keeps the newest point first; for example, times 300
            // and 100 plus a new 200 give 300, 200, 100.
            val newList = (it.points + point)
                .sortedByDescending { it.dateTime }
            // Persist the updated list in the background
            scope.launch {
                val context = BrainstemApplication.getInstance().applicationContext
                val filename = "breath_exercise_table_points_v1.json"
                val file = File(context.filesDir, filename)
                try {
                    val json = gson.toJson(newList)
                    file.writeText(json)
                } catch (e: Exception) {
                    // Save errors are shown to the user, but the in-memory list still keeps the
                    // new point.
                    MessageDispatcher.show("Error", "Failed to save hist table points: ${e.message}")
                }
            }
            HistTableState.withPoints(it, newList)
        }
    }
}
