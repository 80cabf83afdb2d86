/*
 * Immutable record of one recorded file, with its duration kept as text.
 */
package com.telmetor.brainstem.screens.share_upload

import java.util.Date

data class RecordFileInfo(
    val activity: String,
    val date: Date,
    val durationMins: String,
    val deviceName: String,
    val deviceId: String
)
