/*
 * Renders a breathing-test summary as a grid: a centered title, a header row with one column per
 * label, then rows for heart rate, RSA and Ln(LF) with one cell per result. ResonanceTestTable
 * turns each BreathResults field into text and passes each row to TableRow, which draws a bold
 * title cell followed by the value cells. Each cell in the header and data rows has weight 1f, so
 * with five labels the corner or row-title column and each data column all get one sixth of the
 * width.
 */
package com.telmetor.brainstem.screens.improve_resonance.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmetor.brainstem.screens.improve_resonance.BreathResults
import com.telmetor.brainstem.screens.improve_resonance.BreathTestViewModel
import java.util.Locale

/**
 * Results are matched to labels by position, so the first result fills the first label's column;
 * labels default to the view model's BREATH_RATES.
 */
@Composable
fun ResonanceTestTable(
    breathResults: List<BreathResults>,
    labels: List<String> = BreathTestViewModel.BREATH_RATES.toList(),
    modifier: Modifier = Modifier
) {
    // Truncating keeps the data rows from having more cells than the header row; with four labels
    // and six results, only the first four results are shown.
    val size = breathResults.take(labels.size) // Limit to one result per label
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RectangleShape)
    ) {
        // Title row spanning all columns
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface, RectangleShape)
                .padding(start = 4.dp, top = 10.dp, end = 4.dp, bottom = 4.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "Breathing Rate, cpm",
                style = MaterialTheme.typography.titleMedium,
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.onSurface
            )
        }

        // Row for labels (n values as column headers)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.primary, RectangleShape)
        ) {
            // Empty box for the first column (top-left corner)
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(8.dp)
            ) {
            }

            // One equal-width header cell per label, in list order, so each header sits above the
            // matching result column.
            labels.forEach { label ->
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 2.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = label,
                        style = MaterialTheme.typography.titleMedium,
                        fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                }
            }
        }

        // Row for HR values
        val hrValues = ArrayList(size.map { result ->
            if (result.averageHeartRate.isNaN()) "" else String.format(Locale.US, "%.1f", result.averageHeartRate)
        })
        // Values are shown to one decimal place with Locale.US, so the separator is always a dot
        // whatever the device locale: 72.34 becomes "72.3". A NaN value gives an empty cell
        // instead of "NaN".
        TableRow("HR", hrValues)

        // Row for RSA values
        val rsaValues = ArrayList(size.map { result ->
            if (result.rsa.isNaN()) "" else String.format(Locale.US, "%.1f", result.rsa)
        })
        // RSA follows the same rules: one decimal, US locale, and an empty cell for NaN.
        TableRow("RSA", rsaValues)

        // Row for lnLF values
        val lnlfValues = ArrayList(size.map { result ->
            when {
                result.lnlf.isNaN() -> "" // Return empty string for NaN
                // Infinity is checked before formatting because %.1f would print "Infinity" or
                // "-Infinity", which is wider than the cell; these branches use the shorter "-inf"
                // and "inf".
                result.lnlf.isInfinite() && result.lnlf < 0 -> "-inf" // Handle negative infinity
                result.lnlf.isInfinite() && result.lnlf > 0 -> "inf" // Handle positive infinity
                else -> String.format(Locale.US, "%.1f", result.lnlf) // Format valid values
            }
        })
        TableRow("Ln(LF)", lnlfValues)
    }
}

/**
 * Draws one data row, and its title cell takes the same single weight share as each value.
 */
@Composable
fun TableRow(title: String, values: ArrayList<String>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RectangleShape)
    ) {
        // First column for row title
        Box(
            modifier = Modifier
                .weight(1f)
                .background(MaterialTheme.colorScheme.primary, RectangleShape)
                .padding(horizontal = 2.dp, vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            // The title cell uses the primary background and onPrimary text like the header row,
            // so it reads as a row header.
            Text(
                text = title,
                style = MaterialTheme.typography.bodyMedium,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onPrimary
            )
        }

        // Remaining columns for data rows
        values.forEach { value ->
            Box(
                modifier = Modifier
                    .weight(1f)
                    .background(MaterialTheme.colorScheme.surface, RectangleShape)
                    .padding(horizontal = 2.dp, vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // Value cells keep the surface background with onSurface text, unlike the header
                // and title cells.
                Text(
                    text = value,
                    style = MaterialTheme.typography.bodyMedium,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}
