/*
 * Unchecked error for ZipUtils failures, optionally carrying the underlying cause.
 */
package com.telmetor.brainstem.screens.share_metadata.utils

class ZipUtilsException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
