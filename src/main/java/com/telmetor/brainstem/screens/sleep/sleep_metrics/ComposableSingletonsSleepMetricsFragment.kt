/*
 * Defines two composable lambdas. One lays out the sleep metrics page as a single vertically
 * scrolling column, and the other wraps that same content in BrainstemTheme. The column stacks a
 * title, a spacer, SharedDailyMonthlyToggle, the sleep metrics screen, a divider and the CvvHr
 * section, in that order.
 */
package com.telmetor.brainstem.screens.sleep.sleep_metrics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetor.brainstem.screens.common.composable.ReflexHorizontalDivider
import com.telmetor.brainstem.screens.common.composable.TitleWithButton
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme

val sleepMetricsPreview: @Composable () -> Unit = {
    BrainstemTheme {
        // The preview reuses the content lambda, so it shows exactly the layout the screen
        // renders.
        sleepMetricsContent()
    }
}

val sleepMetricsContent: @Composable () -> Unit = {
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = 0.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        TitleWithButton("Sleep Metrics")
        Spacer(modifier=Modifier.padding(vertical = 8.dp))
        SharedDailyMonthlyToggle()
        SleepMetricsScreen()
        ReflexHorizontalDivider(
            topPadding = 16f,
        )
        CvvHrMetricsScreen()
    }
}
