/*
 * Draws an amount followed by a smaller "BEAT" label in one horizontal row. Both texts start from
 * the theme's bodyLarge style, are bold and share one color, so they differ only in size: 22sp and
 * 14sp by default.
 */
package com.telmetor.brainstem.screens.share_wallet.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The caller's modifier is applied only to the outer Row, never to either Text, so sizing or
 * padding passed in wraps the pair as a whole.
 */
@Composable
fun AmountInBeat(
    amount: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 22.sp,
    beatFontSize: TextUnit = 14.sp,
    color: Color = Color.White
) {
    // Vertical centering lines up texts of two different sizes by their midpoints rather than
    // their baselines.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
    ) {
        // The amount is shown exactly as given, with no number formatting; an empty string leaves
        // only the gap and the label visible.
        Text(
            text = amount,
            style = MaterialTheme.typography.bodyLarge.copy(
                color = color,
                fontSize = fontSize,
                fontWeight = FontWeight.Bold
            )
        )

        // Smaller "BEAT"
        Spacer(modifier = Modifier.width(8.dp))
        // The offset moves only where the label is drawn, so the row's measured height and the
        // label's centering stay based on its unshifted position.
        Text(
            text = "BEAT",
            modifier = Modifier
                .offset(y = 2.dp), // nudges the label down slightly
            style = MaterialTheme.typography.bodyLarge.copy(
                color = color,
                fontSize = beatFontSize,
                fontWeight = FontWeight.Bold
            )
        )
    }
}
