/*
 * Turns HTTP status codes and network throwables into readable error text. AppNetworkException
 * carries the status code that this text is built from.
 */
package com.telmetor.brainstem.common.networking

import com.telmetor.brainstem.common.networking.interceptor.NoInternetException
import java.io.IOException
import java.net.SocketTimeoutException

open class AppNetworkException(
    message: String,
    val code: Int,
    cause: Throwable? = null
) : Exception(message, cause)

/**
 * Named codes come first. Any other 5xx reads, for example, "Server Error (503)", and anything
 * else "HTTP Error 418".
 */
fun Int.toErrorMessage(): String = when (this) {
    400 -> "Bad Request"
    401 -> "Unauthorized"
    403 -> "Forbidden"
    404 -> "Not Found"
    409 -> "Conflict"
    422 -> "Unprocessable Entity"
    429 -> "Too Many Requests"
    in 500..599 -> "Server Error ($this)"
    else -> "HTTP Error $this"
}

/**
 * SocketTimeoutException is an IOException, so it has to be checked before the IOException branch
 * to get its own message.
 */
fun Throwable.toErrorMessage(): String = when (this) {
    is AppNetworkException -> "${code.toErrorMessage()}: $message"
    is NoInternetException -> message ?: "No internet connection"
    is SocketTimeoutException -> "Connection timed out"
    is IOException -> "Network error: ${message ?: javaClass.simpleName}"
    else -> message ?: javaClass.simpleName
}

fun Throwable.asErrorMessage(): String = toErrorMessage()
