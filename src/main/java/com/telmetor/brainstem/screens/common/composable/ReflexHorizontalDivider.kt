/*
 * Draws a 1 dp divider in the theme's primary colour.
 */
package com.telmetor.brainstem.screens.common.composable

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ReflexHorizontalDivider(topPadding: Float = 8f) {
    Divider(
        modifier = Modifier.padding(vertical = topPadding.dp), thickness = 1.dp,
        color = MaterialTheme.colorScheme.primary,
    )
}
