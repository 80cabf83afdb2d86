/*
 * Draws a horizontal bar chart of heart-rate zones, with one fixed-height row per zone. Each row
 * shows the zone name and bpm range on the left, a colored bar in the middle, and the time and
 * percentage on the right. Bar lengths are measured against the largest percentage in the list, so
 * the longest bar fills its slot and the others are in proportion to it. The rows are emitted
 * straight into whatever layout calls the function, which decides how they stack.
 */
package com.telmetor.brainstem.screens.realtime

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun HeartRateZoneChart(
    zones: List<ZoneData>,
    modifier: Modifier = Modifier
) {
    // maxOf throws on an empty list, so callers must pass at least one zone.
    val maxPercentage = zones.maxOf { it.percentage }

    zones.forEach { zone ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .height(50.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The weights 0.25, 0.5 and 0.25 add up to 1, so the label, the bar and the figures
            // take a quarter, a half and a quarter of the row width.
            Column(
                modifier = Modifier.weight(0.25f).padding(start = 4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = zone.name,
                    color = Color.White,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Left
                )

                // Display range below the zone name
                Row (
                    modifier = Modifier.fillMaxWidth().padding(start = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Weight 1f lets the range text take all the leftover width, which pushes the
                    // fixed bpm suffix to the end of the label column.
                    Text(
                        modifier = Modifier.weight(1f),
                        text = zone.range,
                        fontSize = 12.sp,
                        color = Color.Gray,
                    )
                    Text(
                        text = " bpm",
                        fontSize = 12.sp,
                        color = Color.Gray,
                        textAlign = TextAlign.End
                    )
                }
            }

            Box(
                modifier = Modifier.weight(0.5f).padding(horizontal=10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Canvas(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    // Bar width relative to the largest percentage
                    val barWidth = size.width * zone.percentage / maxPercentage

                    // The rectangle starts at the canvas origin, so the bar grows from the left
                    // edge and fills the full height. For example, a 200px-wide canvas with
                    // percentage 20 against a maximum of 40 gives a 100px bar.
                    drawRect(
                        color = zone.color,
                        size =Size(barWidth, size.height)
                    )
                }
            }

            // Display duration and percentage beside the bar
            Row(
                modifier = Modifier.weight(0.25f).padding(end = 4.dp).fillMaxHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both texts carry weight 1f, so the duration and the percentage split the right
                // quarter of the row equally.
                Text(
                    text = zone.duration,
                    color = Color.White,
                    fontSize = 14.sp,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = "${zone.percentage}%",
                    fontSize = 12.sp,
                    color = Color.Gray,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.End
                )
            }
        }
    }
}
