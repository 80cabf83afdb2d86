/*
 * Two overloads of a Material3 alert dialog; the second maps a positive and negative pair onto the
 * first's two option buttons. Nothing is composed while showDialog is false, so the caller hides
 * the dialog by clearing that flag.
 */
package com.telmetor.brainstem.screens.share_metadata.composable

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

/**
 * Without options it has one OK button. An option without its own click handler dismisses.
 */
@Composable
fun GeneralInfoDialog(
    showDialog: Boolean,
    title: String,
    message: String,
    onDismiss: () -> Unit,
    onPredOptionClick: (() -> Unit)? = null,
    onOptionClick: (() -> Unit)? = null,
    predOption: String? = null,
    option: String? = null
) {
    if (!showDialog) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = if (message.isNotEmpty()) ({ Text(message) }) else null,
        confirmButton = {
            Column(horizontalAlignment = Alignment.End) {
                // The buttons stack in a right-aligned column, predOption above option.
                if (predOption == null && option == null) {
                    TextButton(onClick = onDismiss) { Text("OK") }
                }
                predOption?.let { TextButton(onClick = onPredOptionClick ?: onDismiss) { Text(it) } }
                option?.let { TextButton(onClick = onOptionClick ?: onDismiss) { Text(it) } }
            }
        }
    )
}

@Composable
fun GeneralInfoDialog(
    showDialog: Boolean,
    message: String,
    messageHeader: String,
    onCancel: () -> Unit,
    onPositive: () -> Unit,
    onNegative: () -> Unit,
    positiveButtonText: String,
    negativeButtonText: String
) {
    // Both labels are non-null here, so OK never shows and each button runs its own handler;
    // onCancel runs only on an outside tap or back press.
    GeneralInfoDialog(
        showDialog = showDialog,
        title = messageHeader,
        message = message,
        onDismiss = onCancel,
        onPredOptionClick = onPositive,
        onOptionClick = onNegative,
        predOption = positiveButtonText,
        option = negativeButtonText
    )
}
