/*
 * Answers every OkHttp request locally and never calls chain.proceed, so nothing reaches the
 * network. The request's encoded path picks a canned JSON string from one of three private
 * builders. The thread then blocks for 1.5 seconds, and a 200 response wrapping that JSON is
 * returned.
 */
package com.telmetor.brainstem.common.networking.interceptor

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class MockInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        // The match is exact on the encoded path, so query strings are ignored, but a path such as
        // /v1/claim/ falls through to the empty object {}.
        val responseJson = when (url.encodedPath) {
            "/register" -> mockRegisterResponse()
            "/v1/claim" -> mockClaimResponse()
            "/v1/balance" -> mockBalanceResponse()
            else -> """{}"""
        }

        // This blocks whichever thread runs the call for 1500 ms.
        Thread.sleep(1500) // simulate network latency

        return Response.Builder()
            .code(200)
            .message("OK")
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .body(responseJson.toResponseBody("application/json".toMediaType()))
            .addHeader("content-type", "application/json")
            .build()
    }

    private fun mockRegisterResponse(): String {
        return """{"status": "SUCCESS"}"""
    }

    /**
     * Simulates a successful claim response.
     */
    private fun mockClaimResponse(): String {
        return """
            {
                "status": "SUCCESS",
                "transactionHash": "0x123456789abcdef"
            }
        """.trimIndent()
    }

    /**
     * Simulates a balance query response.
     */
    private fun mockBalanceResponse(): String {
        return """
            {
                "current_balance": "100.50",
                "currency": "ETH"
            }
        """.trimIndent()
    }
}
