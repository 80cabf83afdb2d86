/*
 * Shows a white strip with the average heart rate and the recording length, both taken from a
 * HeartRateViewModel. HeartRateRecStatScreen collects the view model's sharedState and splits
 * recDuration into whole hours plus the minutes and seconds left over. It passes plain ints to
 * HeartRateRecStatDisplay, which places AverHeartRateDisplay and RecordingDurationDisplay side by
 * side. Both display functions take only values, so each new state collected by the screen redraws
 * them. They share one layout: a 24dp icon, an 8dp gap, then a small label above a number and its
 * unit aligned on the text baseline.
 */
package com.telmetor.brainstem.screens.common.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.Image
import com.telmetor.brainstem.R
import kotlin.time.DurationUnit

@Composable
fun AverHeartRateDisplay(heartRate: Int) {
    // IntrinsicSize.Min makes the row exactly as tall as its tallest child needs, so the icon is
    // centred against the two-line text column instead of stretching the row.
    Row (
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier.height(IntrinsicSize.Min)
    ){
        // A tint of Color.Unspecified leaves the drawable's own colours unchanged.
        Icon(
            painterResource(R.drawable.heart),
            contentDescription = "Average Heart Rate",
            tint = Color.Unspecified,
            modifier = Modifier.size(24.dp)
        )
        Spacer(Modifier.width(8.dp))
        Column (
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Average HR",
                color = Color.Unspecified,
                fontSize = 12.sp
            )
            Row (
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.Start
            ){
                // alignByBaseline on both the number and the unit lines up the 18sp value and the
                // 12sp unit on their text baselines. It takes precedence over the row's Bottom
                // alignment for these children.
                Text(
                    text = "$heartRate",
                    color = Color.Unspecified,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.alignByBaseline()
                )
                Spacer(Modifier.width(2.dp))
                Text(
                    text = "bpm",
                    color = Color.Unspecified,
                    fontSize = 12.sp,
                    modifier = Modifier.alignByBaseline()
                )
            }
        }
    }
}

@Composable
fun HeartRateRecStatDisplay(
    avgHeartRate: Int,
    hours: Int,
    minutes: Int,
    seconds: Int
) {
    Box (
        modifier = Modifier.background(Color.Transparent),
    ) {
        // SpaceEvenly divides the free width equally before, between and after the two stat
        // groups, inside the 16dp horizontal padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            AverHeartRateDisplay(avgHeartRate)
            RecordingDurationDisplay(hours, minutes, seconds)
        }
    }
}

@Composable
fun HeartRateRecStatScreen(
    viewModel: HeartRateViewModel
) {
    // collectAsState subscribes to the flow. Each emitted state recomposes this function and
    // recomputes the time parts below.
    val state by viewModel.sharedState.collectAsState()
    val duration = state.recDuration
    // The conversion truncates to whole hours: 3725 seconds gives 1.
    val hours = duration
        .toLong(DurationUnit.HOURS).toInt()
    // Total whole minutes modulo 60: 3725 seconds is 62 minutes, which gives 2.
    val minutes = (duration
        .toLong(DurationUnit.MINUTES) % 60).toInt()
    // Total whole seconds modulo 60: 3725 gives 5, so the display reads 1 h 2 m 5 s.
    val seconds = (duration
        .toLong(DurationUnit.SECONDS) % 60).toInt()

    HeartRateRecStatDisplay(
        avgHeartRate = state.averHeartRate,
        hours = hours,
        minutes = minutes,
        seconds = seconds
    )
}

@Composable
fun RecordingDurationDisplay(
    hours: Int,
    minutes: Int,
    seconds: Int
) {
    Row (
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier.height(IntrinsicSize.Min)
    ){
        // A null contentDescription marks this icon as decorative for accessibility services,
        // unlike the heart icon, which is announced.
        Image(
            painterResource(R.drawable.stream),
            contentDescription = null,
            colorFilter = ColorFilter.tint(Color.Unspecified, BlendMode.SrcIn),
            modifier = Modifier.size(24.dp)
        )
        Spacer(Modifier.width(8.dp))
        Column (
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Length of Recording",
                color = Color.Unspecified,
                fontSize = 12.sp
            )

            Row (
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.Start
            ){
                // The hours segment and its surrounding 4dp spacers appear only when hours is
                // above zero. For 125 seconds the line starts at minutes and reads 2 min 5 sec.
                if(hours > 0){
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = "$hours",
                        color = Color.Unspecified,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.alignByBaseline()
                    )
                    Spacer(Modifier.width(2.dp))
                    Text(
                        text = "h",
                        color = Color.Unspecified,
                        fontSize = 12.sp,
                        modifier = Modifier.alignByBaseline()
                    )
                    Spacer(Modifier.width(4.dp))
                }
                Text(
                    text = "$minutes",
                    color = Color.Unspecified,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.alignByBaseline()
                )
                Spacer(Modifier.width(2.dp))
                // Units shorten to m and s when an hours segment is present, which keeps the
                // longer line compact.
                Text(
                    text = if(hours > 0) "m" else "min",
                    color = Color.Unspecified,
                    fontSize = 12.sp,
                    modifier = Modifier.alignByBaseline()
                )

                Spacer(Modifier.width(4.dp))

                // Values are not zero-padded, so 5 seconds renders as 5 rather than 05, and the
                // width of the line changes with the digit counts.
                Text(
                    text = "$seconds",
                    color = Color.Unspecified,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.alignByBaseline()
                )
                Spacer(Modifier.width(2.dp))
                Text(
                    text = if(hours > 0) "s" else "sec",
                    color = Color.Unspecified,
                    fontSize = 12.sp,
                    modifier = Modifier.alignByBaseline()
                )
            }
        }
    }
}
