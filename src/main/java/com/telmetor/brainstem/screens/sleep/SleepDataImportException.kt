package com.telmetor.brainstem.screens.sleep

// Thrown when importing sleep data fails.
internal class SleepDataImportException(
    message: String,
    cause: Throwable? = null
) : RuntimeException(message, cause)
