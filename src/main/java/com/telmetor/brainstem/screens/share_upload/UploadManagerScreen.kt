/*
 * Lists upload items from the view model's two state flows as bordered cards in a LazyColumn. The
 * empty-state text, the list and the progress spinner share one Box, so they overlap. The screen
 * recomposes when the items or the loading flag change.
 */
package com.telmetor.brainstem.screens.share_upload

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telmetor.brainstem.screens.common.themes.primaryColor
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The pending recordings, newest first; tapping one hands it to onItemClick.
 */
@Composable
fun UploadManagerScreen(viewModel: UploadManagerViewModel, onItemClick: (UploadItem) -> Unit) {
    val uploadItems by viewModel.uploadItemsState.collectAsState()
    val isLoading by viewModel.loadingState.collectAsState()
    val textColor = MaterialTheme.colorScheme.onBackground
    // Follows the device locale, so month names change with the language; a new formatter is built
    // on each recomposition.
    val dateFormat = SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault())

    Box(modifier = Modifier.fillMaxSize()) {
        // The empty text shows only once loading is over, so an empty list during a load shows
        // just the spinner.
        if (uploadItems.isEmpty() && !isLoading) {
            Text("No recordings to upload", color = textColor, modifier = Modifier.align(Alignment.Center))
        }
        // The list is always composed; when empty it draws nothing and the text above shows
        // through.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each card is clipped before clickable, so the touch ripple stays inside the rounded
            // corners; padding comes last, so the whole padded card takes taps.
            items(uploadItems) { item ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .border(1.dp, primaryColor, RoundedCornerShape(8.dp))
                        .clickable { onItemClick(item) }
                        .padding(12.dp)
                ) {
                    Text(item.activityName, color = textColor, fontWeight = FontWeight.Bold)
                    Text(dateFormat.format(item.uploadDate), color = textColor)
                    // device and duration appear in their string forms.
                    Text("${item.device}, ${item.duration}", color = textColor)
                }
            }
        }
        // Composed last in the Box, so the spinner is drawn above the list.
        if (isLoading) {
            CircularProgressIndicator(color = primaryColor, modifier = Modifier.align(Alignment.Center))
        }
    }
}
