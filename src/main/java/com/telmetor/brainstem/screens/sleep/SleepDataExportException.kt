/*
 * Defines an unchecked exception carrying a message and an optional underlying cause.
 */
package com.telmetor.brainstem.screens.sleep

class SleepDataExportException (message: String, cause: Throwable? = null) : RuntimeException(message, cause)
