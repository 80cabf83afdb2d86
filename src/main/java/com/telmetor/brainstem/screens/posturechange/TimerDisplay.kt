/*
 * Shows a timer's state as a black panel: a heading, three indented label/value rows for warm-up,
 * elapsed and remaining time, and a date row that joins the start time with a message.
 * TimerDisplayScreen collects the view model's uiState and passes its current value to
 * TimerDisplay, so the panel redraws whenever a new state is emitted. The strings in TimerUiState
 * are shown exactly as given, with no formatting done here.
 */
package com.telmetor.brainstem.screens.posturechange

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The default 100.dp size gives every label the same width, so the values in the three rows line
 * up in one column. Passing a modifier replaces that size rather than adding to it.
 */
@Composable
fun LabelText(text: String,  modifier: Modifier = Modifier.size(100.dp)) {
    val textColor = Color.White
    val fontSize = 16.sp
    val fontWeight = FontWeight.Normal

    Text(
        text = text,
        modifier = modifier,
        color = textColor,
        fontSize = fontSize,
        fontWeight = fontWeight
    )
}

/**
 * Prints the value string unchanged and uses Medium weight, which sets it apart from the
 * Normal-weight label beside it.
 */
@Composable
fun TimeValueText(text: String) {
    val textColor = Color.White
    val fontSize = 16.sp
    val fontWeight = FontWeight.Medium

    Text(
        text = text,
        color = textColor,
        fontSize = fontSize,
        fontWeight = fontWeight
    )
}

@Composable
fun TimerDisplay(
    state: TimerUiState,
    modifier: Modifier = Modifier
) {
    // The heading and date row share these style values, while the rows use LabelText and
    // TimeValueText for their own styling.
    val backgroundColor = Color.Black
    val textColor = Color.White
    val fontSize = 16.sp
    val fontWeight = FontWeight.Medium

    Column(
        modifier = Modifier
            .background(backgroundColor, shape = RectangleShape)
            .padding(4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Time (mm:ss)",
            modifier = Modifier.padding(bottom = 8.dp),
            color = textColor,
            fontSize = fontSize,
            fontWeight = fontWeight
        )

        // The 16.dp start padding indents the three time rows under the heading.
        Column(
            modifier = Modifier.padding(start = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                LabelText(text = "warm-up")
                TimeValueText(text = state.warmUpTime)
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                LabelText(text = "elapsed")
                TimeValueText(text = state.elapsedTime)
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                LabelText(text = "remaining")
                TimeValueText(text = state.remainingTime)
            }
        }

        Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Both texts in this row have weight 1f, so each gets half the row's width. The value
            // text also has 8.dp start padding, so its text area is slightly narrower.
            Text(
                text = "Date",
                modifier = Modifier.weight(1f),
                color = textColor,
                fontSize = fontSize,
                fontWeight = fontWeight
            )
            // The start time and message are joined with a single space and shown in one text.
            Text(
                text = "${state.startTime} ${state.message}",
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp),
                color = textColor,
                fontSize = fontSize,
                fontWeight = fontWeight
            )
        }
    }
}

@Composable
fun TimerDisplayScreen(viewModel: TimerViewModel){
    // collectAsState turns uiState into Compose state, and reading its value here makes this
    // composable recompose on each new emission.
    TimerDisplay(viewModel.uiState.collectAsState().value)
}
