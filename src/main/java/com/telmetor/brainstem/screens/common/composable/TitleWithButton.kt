/*
 * Lays out a full-width row with a bold white title and an optional white back-arrow image at its
 * right end, at the font size the caller chooses.
 */
package com.telmetor.brainstem.screens.common.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmetor.brainstem.R

@Composable
fun TitleWithButton(
        title: String,
        showIcon: Boolean = false,
        fontSize: TextUnit = 22.sp
) {
    Row(
            modifier = Modifier.fillMaxWidth(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
    ) {
        // The weight gives the title all the width the image does not use, which keeps the image
        // pinned to the right edge and makes long titles wrap instead of pushing the image out of
        // the row.
        Text(
                text = title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelLarge,
                color = Color.White,
                fontSize = fontSize,
                fontWeight = FontWeight.Bold
        )
        if (showIcon)
            // The 34dp box includes the 10dp end padding, so the icon gets 24dp of width. The tint
            // makes it white whatever colours the drawable has, and the null description leaves it
            // unannounced to accessibility services.
            Image(
                    painter = painterResource(id = R.drawable.ic_back),
                    contentDescription = null,
                    modifier = Modifier.size(34.dp).padding(end = 10.dp),
                    alignment = Alignment.CenterEnd,
                    colorFilter = ColorFilter.tint(Color.White)
            )

    }
}
