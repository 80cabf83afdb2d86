/*
 * Immutable upload row; data-class equality on every field lets the view model remove matching
 * items.
 */
package com.telmetor.brainstem.screens.share_upload

import java.util.Date

data class UploadItem(
    val fileName: String,
    val activityName: String,
    val uploadDate: Date,
    val duration: String,
    val device: String
)
