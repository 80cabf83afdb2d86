/*
 * Reads the shared heart-rate state and splits its pipe-delimited zone durations and percentages
 * into four ZoneData entries. It then shows them under a title as a bar chart.
 */
package com.telmetor.brainstem.screens.realtime

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import com.telmetor.brainstem.screens.common.composable.HeartRateViewModel
import com.telmetor.brainstem.screens.common.composable.TitleWithButton

@Composable
fun HeartRateZonesDisplay(viewModel: HeartRateViewModel) {

    val state by viewModel.sharedState.collectAsState()

    val hrDurations = state.timeInZones
    val hrPercentages = state.percentInZones

    // Index 0 maps to Zone1 and index 3 to Zone4. Each string therefore needs at least four
    // fields, and every percentage field must parse as an Int, or the indexing and toInt throw.
    val durations = hrDurations.split("|")
    val percentages = hrPercentages.split("|")

    // Zones are listed highest first, so Zone4 appears at the top of the chart.
    val zoneList = listOf(
        ZoneData("Zone4", "130-", durations[3], percentages[3].toInt(), Color(253, 158, 21)),
        ZoneData("Zone3", "100-129", durations[2], percentages[2].toInt(), Color(117, 234, 46)),
        ZoneData("Zone2", "60-99", durations[1], percentages[1].toInt(), Color(25, 169, 236)),
        ZoneData("Zone1", "1-59", durations[0], percentages[0].toInt(), Color(136, 136, 136))
    )


    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TitleWithButton(title = "Time in Heart Rate Zones", showIcon = true)
        HeartRateZoneChart(zoneList)
    }

}
