package com.telmetor.brainstem.common.networking.interceptor

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Interceptor for simulating network responses for development and testing.
 *
 * This interceptor intercepts network requests and returns predefined mock responses based on
 * the request path. It is useful for testing code without making actual network calls.
 */
class MockInterceptorV2 : Interceptor {

    /**
     * Intercepts the request and returns a mock response based on the request path.
     *
     * @param chain The chain of interceptors.
     * @return A [Response] object containing the mock JSON data.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Determine the JSON response based on the request URL path.
        val responseJson = when (request.url.encodedPath) {
            "/v1/balance" -> """{"balance": "100.00"}"""
            "/v1/claim" -> """{"status": "success"}"""
            "/v1/claim/123/status" -> """{"status": "pending"}"""
            else -> """{"error": "Unknown endpoint"}"""
        }

        // Introduce a delay to simulate real-world network latency.
        Thread.sleep(1000)

        // Build and return a mock response.
        return Response.Builder()
            .request(request) // Attach the original request for context.
            .protocol(Protocol.HTTP_1_1)
            .code(200) // Simulate a successful HTTP response code.
            .message("Mock response")
            .body(responseJson.toResponseBody("application/json".toMediaTypeOrNull())) // Set the response body and its media type.
            .build()
    }
}
