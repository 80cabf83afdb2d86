/*
 * Folds heart-rate points into screen state. Running totals are kept in mutable fields across
 * calls, so every call counts its point, and a repeated point skews the average and zone shares.
 * buildUiState applies one point to the state it is given and returns the copy without writing
 * uiState. Of the code shown, only setVisible writes uiState, and sharedState republishes it while
 * subscribers remain.
 */
package com.telmetor.brainstem.screens.common.composable

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetor.brainstem.common.model.HeartRatePoint
import java.util.Date
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class HeartRateViewModel : ViewModel() {

    val uiState = MutableStateFlow(HeartRateUiState())

    val sharedState = uiState.asStateFlow().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        HeartRateUiState()
    )

    val zoneCounts = IntArray(4)
    var firstDate: Date? = null
    var pointCount = 0
    var averageHr = 0.0

    fun buildUiState(
        point: HeartRatePoint,
        state: HeartRateUiState,
        isActive: Boolean,
    ): HeartRateUiState {
        val date = point.date
        if (firstDate == null) {
            firstDate = date
        }


        // This is an incremental mean in which the old mean is weighted by the count before the
        // increment. With 2 points averaging 70, a reading of 85 gives (140 + 85) / 3 = 75.
        averageHr = ((averageHr * pointCount) + point.hr) / ++pointCount
        // This is the time elapsed since the first point, so it is zero for the first point.
        val duration = (date.time - (firstDate?.time ?: date.time)).toDuration(DurationUnit.MILLISECONDS)


        // time in zones
        val seconds = duration.toLong(DurationUnit.SECONDS)
        // Each bound is an exclusive upper limit. A reading of 59 falls in zone 0, 60 and 99 in
        // zone 1, 100 in zone 2, and 130 or more in zone 3.
        val zone = when {
            point.hr < 60 -> 0
            point.hr < 100 -> 1
            point.hr < 130 -> 2
            else -> 3
        }
        // Counts points, not seconds, so totalPoints below is never zero.
        zoneCounts[zone] += 1

        var timeInZones = ""
        var percentInZones = ""
        if (isActive) {
            val totalPoints = zoneCounts.sum()

            // Elapsed seconds are split by each zone's share of points. For example, 120 s with
            // counts 0,3,1,0 gives zone 1 p = 0.75 and z = 90, shown as ' 1:30' and '75'.
            for (count in zoneCounts) {
                val p = count.toFloat() / totalPoints
                val z = (seconds * p).toInt()
                val zh = z / 3600
                val zm = (z / 60) % 60
                val zs = z % 60
                val sep = if (timeInZones.isBlank()) "" else "|"
                // From one hour on, the format changes from minutes and seconds to hours and
                // minutes, so 3900 s shows as ' 1h05'.
                if (zh > 0)
                    timeInZones += "%s%2dh%02d".format(sep, zh, zm)
                else timeInZones += "%s%2d:%02d".format(sep, zm, zs)
                percentInZones += "%s%02.0f".format(sep, 100 * p)
            }
        }

        // RR stays awaited until a point carries a non-empty RR array. Once it is false it stays
        // false here.
        val rr = if (state.awaitingRR) {
            (point.rrInts ?: shortArrayOf()).size == 0
        } else {
            false
        }

        val rrInts = point.rrInts?.toList() ?: listOf()
        // Each point's RR intervals go in front, so the newest values come first and all earlier
        // values are kept.
        val scatterPlotData = rrInts + state.scatterPlotData

        return state.copy(
            averHeartRate = averageHr.toInt(),
            recDuration = duration,
            timeInZones = timeInZones,
            percentInZones = percentInZones,
            scatterPlotData = scatterPlotData,
            awaitingHR = false,
            awaitingRR = rr,
            startTime = firstDate,
        )
    }

    fun setVisible(visible: Boolean) {
        uiState.update { currentState ->
            currentState.copy(
                visible = visible
            )
        }
    }

}
