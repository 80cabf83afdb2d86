/*
 * Subclassing IOException lets OkHttp callers handle it like other network failures.
 */
package com.telmetor.brainstem.common.networking.interceptor

import java.io.IOException

class NoInternetException(message: String) : IOException(message)
