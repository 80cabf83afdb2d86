/*
 * Exception for unauthorized calls that passes its message, optional cause and a fixed status of
 * 401 to AppNetworkException.
 */
package com.telmetor.brainstem.common.networking

class UnauthorizedExceptionApp(
    message: String,
    cause: Throwable? = null
) : AppNetworkException(message, 401, cause)
