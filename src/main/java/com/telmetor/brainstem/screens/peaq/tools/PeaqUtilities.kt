package com.telmetor.brainstem.screens.peaq.tools

import android.util.Log
import com.google.gson.Gson
import com.telmetor.brainstem.app.BrainstemApplication
import com.silencio.peaq.utils.PeaqUtils
import io.cydeto.substrate_sdk_android.exceptions.Bip39Exception
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object PeaqUtilities {

    /**
     * The opt-in is required for ByteArray.toHexString.
     */
    @OptIn(ExperimentalStdlibApi::class)
    @Throws(Bip39Exception::class)
    suspend fun generateWalletTriad(mnemonic: String? = null): WalletTriad {
        // When no phrase is given, a new one is generated. The caller must keep the returned
        // phrase, because it is the only input the keys can be derived from again.
        val mnemonicPhrase = mnemonic ?: PeaqUtils.generateMnemonicSeed()

        val (publicKey, privateKey, address) = PeaqUtils.getPublicPrivateKeyAddressFromMachineSeed(mnemonicPhrase)
        // Only the address, the hex public key and the phrase are returned. The private key is not
        // kept.
        return WalletTriad(address, publicKey.toHexString(), mnemonicPhrase)
    }

    /**
     * Executes a suspendable task, retrying specifically if a Timeout Exception occurs,
     * with specified delay parameters.
     *
     * This function will retry only if the coroutine throws an exception whose message
     * contains "timeout" or "timed out" (case-insensitive). A `CancellationException`
     * is never retried and is rethrown.
     *
     * @param T The return type of the operation.
     * @param operationName A descriptive name for the operation (for logging).
     * @param maxAttempts The maximum total number of attempts (initial + retries). Defaults to 5.
     * @param retryDelayMillis The delay in milliseconds between retry attempts. Defaults to 200ms.
     * @param operation The suspendable lambda function to execute.
     * @return The result of the successful [operation].
     * @throws PeaqOperationException if the operation fails after all retries due to timeouts
     * or encounters a non-timeout exception on any attempt.
     * @throws IllegalArgumentException if maxAttempts is not positive or retryDelayMillis is negative.
     * @throws CancellationException if the calling coroutine scope is cancelled.
     */
    // --- Overload with default delay for convenience ---
    suspend fun <T> retryUponTimeout(
        operationName: String,
        maxAttempts: Int = 5,
        operation: suspend () -> T
    ): T {
        // Call the main function with the default delay
        return retryUponTimeout(
            operationName = operationName,
            maxAttempts = maxAttempts,
            retryDelayMillis = 200L, // Default delay
            operation = operation
        )
    }

    // --- Main Retry Function with Delay Parameter ---
    suspend fun <T> retryUponTimeout(
        operationName: String,
        maxAttempts: Int,
        retryDelayMillis: Long,
        operation: suspend () -> T
    ): T {
        // --- Input Validation ---
        require(maxAttempts > 0) { "maxAttempts must be positive" }
        // A delay of zero is allowed and means retries run back to back.
        require(retryDelayMillis >= 0) { "retryDelayMillis cannot be negative" }
        require(operationName.isNotBlank()) { "operationName cannot be blank" }
        // -----------------------

        var lastException: Exception? = null

        // Each pass either returns the result or throws, except a timeout on a non-final attempt.
        // With the defaults of 5 attempts and 200 ms, this means at most 4 waits, or 800 ms of
        // added delay.
        repeat(maxAttempts) { attempt ->
            val currentAttemptNumber = attempt + 1

            try {
                Log.d("PeaqHelpers", "[$operationName] Attempt $currentAttemptNumber of $maxAttempts...")
                val result = operation()
                Log.i("PeaqHelpers", "[$operationName] Attempt $currentAttemptNumber: Success!")
                return result
            } catch (e: CancellationException) {
                Log.i("PeaqHelpers", "[$operationName] Attempt $currentAttemptNumber: Coroutine was cancelled. Rethrowing...")
                throw e
            } catch (e: Exception) {
                // Timeouts are recognised only by the message text, so an exception whose message
                // is null, or that mentions neither phrase, is treated as non-retryable regardless
                // of its type.
                val isTimeout = e.message?.contains("timeout", ignoreCase = true) == true ||
                        e.message?.contains("timed out", ignoreCase = true) == true

                if (isTimeout) {
                    Log.w("PeaqHelpers", "[$operationName] Attempt $currentAttemptNumber: Caught timeout exception (${e::class.simpleName}: ${e.message}). Retrying if attempts remain...")
                    lastException = e

                    // If this was the last allowed attempt, throw the wrapped exception
                    if (currentAttemptNumber == maxAttempts) {
                        Log.e("PeaqHelpers", "[$operationName] Failed after $maxAttempts attempts due to timeout. Throwing wrapped exception.", lastException)
                        throw PeaqOperationException(
                            operationName = operationName,
                            message = "Operation '$operationName' failed after $maxAttempts attempts due to timeout.",
                            cause = lastException
                        )
                    }
                    // Wait before the next attempt (only if this wasn't the last attempt)
                    if (currentAttemptNumber < maxAttempts) { // Check ensures we don't delay after the last attempt fails
                        if (retryDelayMillis > 0) { // Only delay if the delay period is positive
                            Log.v("PeaqHelpers", "[$operationName] Waiting ${retryDelayMillis}ms before next attempt...")
                            delay(retryDelayMillis) // Use the configurable delay
                        }
                    }
                    // Continue to next iteration

                } else {
                    // Any other failure ends the loop on the first occurrence, even when attempts
                    // remain.
                    Log.e("PeaqHelpers", "[$operationName] Attempt $currentAttemptNumber: Caught non-timeout, non-cancellation exception (${e::class.simpleName}). Stopping retries and throwing wrapped exception.", e)
                    throw PeaqOperationException(
                        operationName = operationName,
                        message = "Operation '$operationName' failed on attempt $currentAttemptNumber due to a non-retryable error.",
                        cause = e
                    )
                }
            }
        }

        // This line is logically unreachable but included for compiler completeness
        throw IllegalStateException("[$operationName] Retry logic finished unexpectedly without success or thrown exception.")
    }

    /**
     * Executes a suspendable task exactly once. If any exception occurs,
     * it is wrapped in a [PeaqOperationException] which is then re-thrown.
     * Includes logging and basic name validation.
     *
     * @param T The return type of the operation.
     * @param operationName A descriptive name for the operation (for logging and error reporting).
     * @param operation The suspendable lambda function to execute.
     * @return The result of the successful [operation].
     * @throws PeaqOperationException if the operation fails for any reason. The original exception is included as the cause.
     * @throws IllegalArgumentException if operationName is blank.
     * @throws CancellationException if the calling coroutine scope is cancelled *during* execution (it will be rethrown).
     */
    suspend fun <T> runSingleAttempt(
        operationName: String,
        operation: suspend () -> T
    ): T {
        // Basic validation for the operation name
        require(operationName.isNotBlank()) { "operationName cannot be blank" }

        try {
            Log.v("PeaqHelpers", "[$operationName] Executing single attempt...")
            // Execute the provided operation
            val result = operation()
            Log.v("PeaqHelpers", "[$operationName] Single attempt successful.")
            return result // Return the result immediately on success
        } catch (e: CancellationException) {
            // Log and rethrow cancellation exceptions to maintain cancellation behavior
            Log.i("PeaqHelpers", "[$operationName] Single attempt cancelled. Rethrowing...")
            throw e
        } catch (e: Exception) {
            // Catch any other exception that occurs during the operation
            Log.e("PeaqHelpers", "[$operationName] Single attempt failed. Wrapping and rethrowing.", e)

            // Throw the specific wrapped exception type for this function
            throw PeaqOperationException(
                operationName = operationName,
                message = "Operation '$operationName' failed during single execution.", // More specific message than retry version
                cause = e // Include the original exception as the cause
            )
        }
    }

    suspend fun registerTaskCompletion(data: Map<String, Any?>, apikey: String, p_apikey: String, dataUrl: String): String {
        val headers = mapOf(
            "Content-Type" to "application/json",
            "Accept" to "application/json",
            "APIKEY" to apikey,
            "P-APIKEY" to p_apikey
        )
        val url = "$dataUrl/v1/data/store"
        Log.d("PeaqHelpers", "Request URL: $url")
        // API keys are masked before logging
        Log.d("PeaqHelpers", "Headers: ${headers.mapValues { (key, value) -> if (key == "APIKEY" || key == "P-APIKEY") "***" else value }}")
        Log.d("PeaqHelpers", "Request data: $data")

        // execute() blocks the calling thread, so the call runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                val client = OkHttpClient()
                val gson = Gson()
                val jsonData = gson.toJson(data)
                val mediaType = "application/json".toMediaType()
                val requestBody = jsonData.toRequestBody(mediaType)

                val requestBuilder = Request.Builder()
                    .url(url)
                    .post(requestBody)

                // addHeader appends rather than replaces, so each key is sent once, taken from the
                // map above.
                headers.forEach { (key, value) ->
                    requestBuilder.addHeader(key, value)
                }

                val request = requestBuilder.build()
                val response = client.newCall(request).execute()

                if (!response.isSuccessful) {
                    Log.w("PeaqHelpers", "registerTaskCompletion: Response code: ${response.code}")
                    response.close()
                    // A non-2xx status is turned into an IOException, so callers see HTTP errors
                    // and network errors as the same type.
                    throw IOException("registerTaskCompletion: Unexpected code: $response")
                }

                val responseBody = response.body?.string() ?: throw IOException("Empty response body")
                Log.d("PeaqHelpers", "registerTaskCompletion: Raw response: $responseBody")

                // Parse the response to get the message field
                val jsonResponse = JSONObject(responseBody)
                // A response without a "message" string throws a JSONException. It is logged and
                // rethrown unchanged, not wrapped.
                return@withContext jsonResponse.getString("message")
            } catch (e: Exception) {
                Log.e("PeaqHelpers", "registerTaskCompletion: ${e.message}")
                throw e
            }
        }
    }

    suspend fun createEmailSignatureByRequest(
        data: Map<String, Any?>,
        baseUrl: String,
        headers: Map<String, String>
    ): Pair<String?, String?> = withContext(Dispatchers.IO) {
        try {
            val client = OkHttpClient()
            val gson = Gson()
            val requestData = gson.toJson(data)

            // Create request body with JSON media type
            val mediaType = "application/json".toMediaType()
            val requestBody = requestData.toRequestBody(mediaType)

            // Build the request
            val request = Request.Builder()
                .url("$baseUrl/v1/sign")
                .post(requestBody)
                .apply {
                    headers.forEach { (key, value) ->
                        addHeader(key, value)
                    }
                }
                .build()

            // Execute the request using the synchronous method
            val response = client.newCall(request).execute()

            if (!response.isSuccessful) {
                Log.w("PeaqHelpers", "Response code: ${response.code}")
                response.close()
                throw IOException("Unexpected code $response")
            }

            val responseBody = response.body?.string() ?: throw IOException("Empty response body")
            Log.d("PeaqHelpers", "Raw response: $responseBody")

            // Parse the response and extract the signature field
            val jsonResponse = JSONObject(responseBody)
            // The body is expected to have the shape {"data":{"signature":...}}. A missing field
            // throws a JSONException, which is reported through the error side of the pair.
            val signature = jsonResponse.getJSONObject("data").getString("signature")

            return@withContext Pair(signature, null)

        } catch (e: Exception) {
            Log.e("PeaqHelpers", "Error in createEmailSignature: ${e.message}")
            return@withContext Pair(null, e.message)
        }

    }

    suspend fun uploadRecord(recordType: String, value: Int) {
        val context = BrainstemApplication.getInstance()
        val repo = BrainstemApplication.getInstance().peaqRepo
        // Without a registered email and hash, the record is dropped silently and nothing is
        // logged.
        if (repo.currentState.registeredEmail == null || repo.currentState.liftOffIdHash == null) {
            return

        } else {
            // For exercise, the value selects the token: 300..599 gives one id and 601 and above
            // gives the other. Any other value yields an empty id, so nothing is uploaded.
            val tokenId = when (recordType) {
                "sleep" -> "BRA-SR"
                "rest" -> "BRA-RR"
                "exercise" -> when (value) {
                    in 300..599 -> "BRA-BES"
                    in 601..Int.MAX_VALUE -> "BRA-BEL"
                    else -> ""
                }

                else -> {
                    // Record types other than sleep, rest and exercise are logged and skipped
                    // without an upload.
                    Log.e("PeaqHelpers", "Non-peaq-uploadable record type: $recordType")
                    return
                }
            }

            if (tokenId.isNotEmpty()) {
                BrainstemApplication.getInstance().peaqRepo.controller.uploadTokenIds(listOf(tokenId))
            }

        }

    }
}
