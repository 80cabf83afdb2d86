/*
 * Offers four sleep-data actions as full-width text buttons in an alert dialog, with Cancel as the
 * confirm button. Nothing is composed while showDialog is false.
 */
package com.telmetor.brainstem.screens.sleep.hypnogram

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Choice of the three sleep data exports and the import; picking one closes the dialog first.
 */
@Composable
fun ImportExportDataDialog(
    showDialog: Boolean,
    onDismiss: () -> Unit,
    onIosExport: () -> Unit,
    onAndroidExport: () -> Unit,
    onRrIntervalsExport: () -> Unit,
    onImport: () -> Unit,
) {
    if (!showDialog) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Sleep data") },
        text = {
            Column {
                // The list order sets the button order. Each button calls onDismiss and then its
                // action in the same click, so the dialog's flag is cleared before the action
                // runs.
                listOf(
                    "Export (iOS format)" to onIosExport,
                    "Export (Android format)" to onAndroidExport,
                    "Export RR intervals" to onRrIntervalsExport,
                    "Import from file" to onImport,
                ).forEach { (label, action) ->
                    TextButton(onClick = { onDismiss(); action() }, modifier = Modifier.fillMaxWidth()) {
                        Text(label)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
