/*
 * Shows saved breathing exercise results from HistTableRepository as a table: one header row, then
 * one row per point, in the order the state holds the points. The table recomposes whenever the
 * repository's state flow emits. A private row composable lays out every row, giving the date
 * column extra weight.
 */
package com.telmetor.brainstem.screens.improve_breathing.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmetor.brainstem.screens.improve_breathing.hist_table.HistTableRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The newest saved exercise rows, at most maxPoints, one row per exercise.
 */
@Composable
fun ExerciseResultsTable(maxPoints: Int) {
    val state by HistTableRepository.stateFlow.collectAsState()
    // A new formatter is built on each recomposition; Locale.US keeps the digits fixed whatever
    // the device locale.
    val dateFormat = SimpleDateFormat("yy-MM-dd HH:mm", Locale.US)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RectangleShape)
    ) {
        // The eight labels match the eight cells each data row builds: date, minutes, then six
        // numbers.
        ResultsRow(listOf("Date", "Min", "CPM", "In", "Pause", "Out", "Pause", "SF"), MaterialTheme.colorScheme.onPrimary,
            Modifier.background(MaterialTheme.colorScheme.primary, RectangleShape))
        // take returns all points when there are fewer than maxPoints and none when it is 0; a
        // negative maxPoints throws. NaN numbers become empty cells, and the others get one
        // decimal, e.g. 3.14 shows as "3.1".
        state.points.take(maxPoints).forEach { p ->
            ResultsRow(
                listOf(dateFormat.format(Date(p.dateTime)), p.durationMin.toString()) +
                    listOf(p.rateCPM, p.inhaleTime, p.inhalePause, p.exhaleTime, p.exhalePause, p.sf)
                        .map { if (it.isNaN()) "" else String.format(Locale.US, "%.1f", it) },
                MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

@Composable
private fun ResultsRow(cells: List<String>, color: Color, modifier: Modifier = Modifier) {
    Row(modifier = modifier.fillMaxWidth()) {
        // Column 0 has weight 2.2 and each other column 1, so with eight cells the date gets
        // 2.2/9.2 of the width, about 24%.
        cells.forEachIndexed { i, text ->
            Box(
                // The date column is wider than the number columns
                modifier = Modifier
                    .weight(if (i == 0) 2.2f else 1f)
                    .padding(horizontal = 1.dp, vertical = 6.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(text = text, fontSize = 11.sp, color = color, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
