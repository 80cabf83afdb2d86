/*
 * Draws a black strip of metric selector buttons, one for each entry in the view model's available
 * metrics. Each button shows a colored dot and a label, and gets an underline when its label
 * equals the selected metric label in the UI state. A click copies the current state in the
 * repository's mutable state flow with the new selected label. When the state has no data points,
 * every button is disabled and the whole strip is drawn at half opacity.
 */
package com.telmetor.brainstem.screens.rest

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.update

@Composable
fun MetricToggleButton(text: String,
                       color: Color,
                       enabled: Boolean,
                       highlighted: Boolean,
                       onClick: () -> Unit) {

    // Measured pixel width of the button. It starts at 0, so the underline has zero width until
    // onSizeChanged reports a size and causes a recomposition.
    var buttonWidth by remember { mutableIntStateOf(0) }
    // Pixels per dp, used to turn the measured pixel width back into dp.
    val density = LocalDensity.current.density

    Column(modifier=Modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(0.dp)) {
        // The height is fixed at 24dp while the width follows the content. The text and dot set
        // their own colors, so the transparent disabled content color does not hide them.
        TextButton(
            modifier = Modifier
                .height(24.dp)
                .onSizeChanged { size -> buttonWidth = size.width },
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Transparent,
                contentColor = MaterialTheme.colorScheme.primary,
                disabledContainerColor = Color.Transparent, // Disabled background
                disabledContentColor = Color.Transparent, // Disabled text/icon color
            ),
            contentPadding = PaddingValues(4.dp),
            enabled = enabled,
            onClick = onClick,
        ) {
            // The text is shifted left by 2dp, which makes the visible gap after the dot about 2dp
            // instead of the 4dp spacing.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
                ) {
                // Circle (left side)
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .background(color = color, shape = CircleShape)
                )
                // Text
                Text(
                    text = text,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 12.sp,
                    modifier = Modifier.offset(x=-(2).dp)
                )
            }
        }

        // Division line shown when button is highlighted
        if (highlighted) {
            // Converts pixels to dp so the underline matches the button's width; for example, 150
            // px at density 2.5 gives 60.dp.
            val width = (buttonWidth / density).dp

            Box(
                modifier = Modifier
                    .height(2.dp)
                    .width(width)
                    .background( MaterialTheme.colorScheme.primary )
            )
        }
    }
}

@Composable
fun MetricToggleGroup(viewModel: RestMetricsViewModel) {
    // Collecting the flow as state recomposes the strip each time a new UI state is emitted.
    val uiState by viewModel.uiState.collectAsState()

    Row(
        modifier = Modifier
            .alpha(if (uiState.hasDataPoints()) 1f else 0.5f) // Fade if disabled
            .fillMaxWidth(1f)
            .background(
                color = Color.Black,
                shape = RectangleShape
            )
            .padding(horizontal = 0.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.SpaceEvenly)
    {
        // Buttons are compared by label, so two metrics that share a label would both be
        // underlined together.
        uiState.availableMetrics.forEach { metric ->
            MetricToggleButton(
                text = metric.label,
                color = metric.color,
                enabled = uiState.hasDataPoints(),
                highlighted = (metric.label == uiState.selectedMetricLabel),
                onClick= {
                    viewModel.repository.mutableUiState.update { currentState ->
                        currentState.copy(
                            selectedMetricLabel = metric.label
                        )
                    }
                }
            )
        }
    }
}
