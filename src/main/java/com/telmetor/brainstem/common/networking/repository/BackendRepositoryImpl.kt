/*
 * Implements the backend contract on top of a WalletApi client. Each method sends one request,
 * adds the token as a Bearer header where the endpoint needs it, and turns the response into a
 * sealed result rather than letting failures escape. A 2xx reply is judged by fields of its parsed
 * body. A non-2xx reply is read from the raw error body, either by substring search or by parsing
 * it with org.json. The helpers getErrorMessage and getTextForJSONParseError serve those error
 * paths, every public method ends with a catch that maps any thrown exception to an Error, and the
 * class keeps no state besides the api reference.
 */
package com.telmetor.brainstem.common.networking.repository

import com.telmetor.brainstem.common.networking.api.WalletApi
import com.telmetor.brainstem.common.networking.asErrorMessage
import com.telmetor.brainstem.common.networking.model.ClaimRequest
import com.telmetor.brainstem.common.networking.model.LoginRequest
import com.telmetor.brainstem.common.networking.model.RegisterDeviceRequest
import com.telmetor.brainstem.common.networking.model.RegisterRequestDto
import com.telmetor.brainstem.common.networking.model.SetPeaqAddressRequest
import com.telmetor.brainstem.common.networking.toErrorMessage
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

private const val KEY_DS_NFT = "data_nft_address"
private const val KEY_DS_TOKEN = "data_token_address"
private const val KEY_DS_ID = "data_share_id"

private const val RECORDS_DELETED_MESSAGE = "Records deleted"
private const val REWARD_AMOUNT = "Reward amount: "
private const val REWARD_AMOUNT_ZERO = "Reward amount is 0"
private const val TOKEN_EXPIRED = "Token has expired"
private const val NOT_VALID_ADDRESS = "Not valid address"
private const val FILE_SUCCESSFULLY_UPLOADED = "File successfully uploaded"
private const val FAILED = "failed"
private const val WEI_TO_ETHER = 1e-18

/**
 * Очередность обработки ошибок (от частного к общему):
 * 1) HTTP-код от сервера,
 * 2) json-поле `code` или `msg`,
 * 3) json с сообщением об ошибке => List<messages> или `message` => message,
 * 4) Throwable(e).message
 */
class BackendRepositoryImpl(
    private val api: WalletApi
) : BackendRepository {

    /** Sample: {"messages":["Claim start date cannot be today."]} */
    private fun getErrorMessages(jObj: JSONObject): List<String> {
        val result = ArrayList<String>()
        if (jObj.has("messages")) {
            jObj.optJSONArray("messages")?.let { msgs ->
                if (msgs.length() > 0) {
                    for (i in 0..< msgs.length()) {
                        msgs.optString(i).also { result.add(it) }
                    }
                }
            }
        }
        return result
    }

    /** Sample: {"messages":["Claim start date cannot be today."]} */
    private fun getErrorMessage(jObj: JSONObject): String {
        // Returns the first entry of a "messages" array as text. Several error paths use it as
        // their readable fallback string.
        if (jObj.has("messages")) {
            jObj.optJSONArray("messages")?.let { msgs ->
                if (msgs.length() > 0) {
                    return msgs.optString(0)
                }
            }
        }
        // The result is an empty string when the key is absent, when its value is not an array, or
        // when the array is empty. Callers test isNotEmpty to skip it.
        return ""
    }

    /**
     * Builds user-facing text when an error body could not be parsed as JSON. A body that starts
     * with an HTML doctype, compared ignoring case, is treated as a server page and reduced to its
     * title. Any other body is echoed together with the parser's message.
     */
    private fun getTextForJSONParseError(errorBody: String, e: JSONException): String {
        return if (errorBody.startsWith("<!doctype html>", ignoreCase = true)) {
            val prefix = "<title>"
            val postfix = "</title>"
            // The tag search is case-sensitive and finds the first occurrence of each tag.
            // Example: "<!DOCTYPE html><title>502 Bad Gateway</title>" gives "Sorry, server issue:
            // 502 Bad Gateway, please try again!".
            val lpos = errorBody.indexOf(prefix)
            val rpos = errorBody.indexOf(postfix)
            // If either tag is missing, the title becomes "Unknown error" but is still wrapped in
            // the server-issue sentence.
            val text = if (lpos != -1 && rpos != -1) {
                errorBody.substring(lpos + prefix.length, rpos)
            } else {
                "Unknown error"
            }
            "Sorry, server issue: $text, please try again!"
        } else {
            "Failed with message = $errorBody, ex = ${e.message ?: "Unknown error"}"
        }
    }

    // === Логин

    override suspend fun getNonce(address: String): NonceResult {
        return try {
            api.getNonce(address).let { response ->
                if (!response.isSuccessful) {
                    // A non-2xx reply is reported by its status code only; the error body is not
                    // read here.
                    NonceResult.Error("HTTP Error: ${response.code()}")
                } else {
                    val body = response.body()
                    when {
                        body == null -> NonceResult.Error("Empty response body")
                        body.status == "exists" -> {
                            // A known address with a null nonce is treated as an error, so Success
                            // always carries a real nonce.
                            if (body.nonce != null)
                                NonceResult.Success(body.nonce)
                            else
                                NonceResult.Error("Nonce is null")
                        }
                        body.status == "not found" -> {
                            NonceResult.NotFound("Address not found")
                        }
                        else -> {
                            NonceResult.Error("Unknown status: ${body.status}")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            NonceResult.Error("Network error: ${e.message}")
        }
    }

    override suspend fun login(address: String, nonce: String, signature: String) : LoginResult {
        // Success needs a 2xx reply, a body, status "success" and both tokens non-blank. Each
        // failed condition produces its own Error text, so the message shows which step failed.
        return try {
            api.login(
                LoginRequest(
                    public_address = address,
                    signature = signature
                )
            ).let { response ->
                if (response.isSuccessful) {
                    response.body()?.let { body ->
                        if (body.status == "success") {
                            val accessToken = body.access_token
                            val refreshToken = body.refresh_token
                            // isNullOrBlank rejects null, empty and whitespace-only tokens, so a
                            // token of "  " counts as missing.
                            val state = !accessToken.isNullOrBlank() &&  !refreshToken.isNullOrBlank()
                            if (state) {
                                // The elvis fallbacks only satisfy the non-null parameter types,
                                // because state has already ruled out null here.
                                LoginResult.Success(
                                    access_token =  accessToken ?: "",
                                    refresh_token = refreshToken ?: ""
                                )
                            } else {
                                LoginResult.Error("Missing token(s)")
                            }
                        } else {
                            LoginResult.Error("Failed to get token: ${body.message}")
                        }
                    } ?: LoginResult.Error("Empty response body")
                } else {
                    // A non-2xx reply combines the toErrorMessage text for its status code with
                    // the raw error body, or with an empty string when there is no body.
                    val errorText = response.errorBody()?.string().orEmpty()
                    LoginResult.Error("${response.code().toErrorMessage()}: $errorText")
                }
            }
        } catch (e: Exception) {
            LoginResult.Error("Network error: ${e.message}")
        }
    }

    // === Регистрация

    override suspend fun registerAddress(address: String): RegistrationResult {
        // Assigned only in the "success" branch. Every other branch returns from the function
        // first, which is what lets the final Success line read it.
        var nonce: String
        try {
            api.registerAddress(RegisterRequestDto(address))
                .run {
                    if (isSuccessful) {
                        body()?.run {
                            when (status) {
                                "success" -> nonce = this.nonce ?: run {
                                    return RegistrationResult.Error("No nonce received")
                                }
                                "failed" -> {
                                    // On a 2xx reply, AlreadyExists needs message to equal
                                    // "already exists" exactly, with matching case. Any other
                                    // failed message becomes Error.
                                    return if (message == "already exists")
                                        RegistrationResult.AlreadyExists(message)
                                    else
                                        RegistrationResult.Error("Registration failed: $message")
                                }
                                else -> return RegistrationResult.Error("Unknown status: $status")
                            }
                        } ?: return RegistrationResult.Error("Empty response body")
                    } else {
                        val errorText = errorBody()?.string().orEmpty()
                        // On a non-2xx reply the check is looser: status 400 and the phrase
                        // anywhere in the body, ignoring case. Example: a 400 with
                        // {"message":"Address already exists"} gives AlreadyExists carrying the
                        // whole body.
                        if (code() == 400 && errorText.contains("already exists", ignoreCase = true)) {
                            return RegistrationResult.AlreadyExists(errorText)
                        }
                        return RegistrationResult.Error("${code().toErrorMessage()}: $errorText")
                    }
                }
            return RegistrationResult.Success(nonce)
        } catch (e: Exception) {
            // Exceptions here are formatted by the asErrorMessage extension instead of the
            // "Network error: " text used by the other methods.
            return RegistrationResult.Error(e.asErrorMessage())
        }
    }

    // === Регистрация устройства в бэкенде

    override suspend fun registerDevice(accessToken: String, deviceId: String): RegisterDeviceResult {
        // Registers the device under the account behind the token. A 2xx body is read through its
        // status, code and messages fields. A non-2xx body is first searched for the token-expiry
        // text and then parsed for its JSON "code" field.
        return try {
            api.registerDevice(
                authHeader = "Bearer $accessToken",
                request = RegisterDeviceRequest(
                    device_id = deviceId
                )
            ).let { response ->
                when {
                    response.isSuccessful -> {
                        val body = response.body()
                        when {
                            body == null -> RegisterDeviceResult.Error("Empty response body")
                            // The structured branch needs all three fields present; if any is
                            // null, only the expiry msg is checked. Example: status "success" with
                            // code 1 gives Success and with code 2 gives AlreadyRegistered. Any
                            // other combination gives Error listing the messages.
                            body.status != null && body.code != null && body.messages != null -> {
                                when {
                                    body.status == "success" && body.code == 1 ->
                                            RegisterDeviceResult.Success(deviceId)
                                    body.status == "success" && body.code == 2 ->
                                            // device already registered
                                            RegisterDeviceResult.AlreadyRegistered(deviceId)
                                    else -> RegisterDeviceResult.Error("Unexpected response: ${body.messages}")
                                }
                            }
                            // This msg match is exact and case-sensitive. It is separate from the
                            // case-insensitive substring search used on error bodies below.
                            body.msg == "Token has expired" ->
                                    RegisterDeviceResult.TokenExpired
                            else -> RegisterDeviceResult.Error("Invalid response format")
                        }
                    }
                    else -> {
                        val errorText = response.errorBody()?.string().orEmpty()
                        when {
                            // Codes outside 2xx but below 400, such as redirects, skip all parsing
                            // and return the code and body.
                            response.code() >= 400 -> {
                                when {
                                    // The expiry text is searched before any JSON parsing, so it
                                    // is found even in a body that is not valid JSON.
                                    errorText.contains("Token has expired", ignoreCase = true) ->
                                            RegisterDeviceResult.TokenExpired
                                    else -> {
                                        try {
                                            val jObj = JSONObject(errorText)
                                            // optInt gives 0 when "code" is missing or not
                                            // convertible to a number, which falls to the generic
                                            // Error. Only 3 and 4 map to the two device-ownership
                                            // results.
                                            val code = jObj.optInt("code")
                                            when (code) {
                                                3 -> RegisterDeviceResult.DeviceDoesNotExist("Device does not exist")
                                                4 -> RegisterDeviceResult.DeviceRegisteredToAnotherUser("Device exists but registered to another user")
                                                else -> RegisterDeviceResult.Error("Failed with message = $errorText")
                                            }
                                        } catch (ex: JSONException) {
                                            // An empty or non-JSON body lands here. An HTML error
                                            // page is reduced to its title.
                                            RegisterDeviceResult.Error(
                                                getTextForJSONParseError(errorText, ex)
                                            )
                                        }
                                    }
                                }
                            }
                            else -> RegisterDeviceResult.Error("${response.code()}: $errorText")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            RegisterDeviceResult.Error("Network error: ${e.message}")
        }
    }

    // === Привязка периф-адреса к Web-аккаунту

    override suspend fun setPeaqAddress(accessToken: String, peaqAddress: String): SetPeaqAddressResult {
        // Binds peaqAddress to the account. run is used instead of let, so the response's members
        // are called without a receiver name inside the block.
        return try {
            api.setPeaqAddress(
                authHeader = "Bearer $accessToken",
                request = SetPeaqAddressRequest(
                    peaq_address = peaqAddress
                )
            ).run {
                when {
                    isSuccessful -> {
                        val body = body()
                        when {
                            // This return leaves setPeaqAddress at once. The other branches
                            // produce the when's value instead, with the same outcome.
                            body == null -> return SetPeaqAddressResult.Error("Empty response body")
                            // The checks run in order, so a "success" status wins even if msg or
                            // messages are also present. Error keeps only the first entry of
                            // messages.
                            body.status == "success" ->  SetPeaqAddressResult.Success
                            body.msg == "Token has expired" ->  SetPeaqAddressResult.TokenExpired
                            !body.messages.isNullOrEmpty() ->  SetPeaqAddressResult.Error(
                                body.messages?.firstOrNull() ?: "Unknown error"
                            )
                            else -> SetPeaqAddressResult.Error("Invalid response format")
                        }
                    }
                    else -> {
                        // A missing error body becomes an empty string. The JSONObject constructor
                        // rejects it, so it ends in the parse-failure branch.
                        val errorText = errorBody()?.string().orEmpty()
                        try {
                            val jObj = JSONObject(errorText)
                            val errorMsg = jObj.optString("msg")
                            val errorTexts = getErrorMessage(jObj)
                            // Order of preference: an exact "msg" expiry, then a non-empty
                            // "message", then the first "messages" entry, then the status code
                            // with the raw body. Example: {"message":"Address
                            // taken","messages":["x"]} gives Error("Address taken").
                            when {
                                errorMsg == "Token has expired" -> SetPeaqAddressResult.TokenExpired
                                jObj.optString("message", "").isNotEmpty() -> SetPeaqAddressResult.Error(
                                    jObj.optString("message", "")
                                )
                                errorTexts.isNotEmpty() -> SetPeaqAddressResult.Error(errorTexts)
                                else -> SetPeaqAddressResult.Error(
                                    "Failed with code = ${code()}: $errorText"
                                )
                            }
                        } catch (ex: JSONException) {
                            // This path does not call getTextForJSONParseError, so an HTML page is
                            // returned verbatim after the prefix.
                            SetPeaqAddressResult.Error(
                                "Failed to parse error response: $errorText"
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            SetPeaqAddressResult.Error("Network error: ${e.message}")
        }
    }

    // === Обновление access-токена

    override suspend fun refreshToken(accessToken: String): RefreshResult {
        // Sends the supplied token as the Bearer header. A 2xx body must carry access_token to
        // count as Success, and that token is the only value returned.
        return try {
            val response = api.refreshToken(
                authHeader = "Bearer $accessToken"
            )
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    if (body.access_token != null) {
                        RefreshResult.Success(body.access_token)
                    } else {
                        RefreshResult.Error("RefreshToken: No access token in response")
                    }
                } else {
                    RefreshResult.Error("RefreshToken: Empty response body")
                }
            } else {
                val errorText = response.errorBody()?.string().orEmpty()
                when {
                    // Only 4xx and 5xx replies are searched, ignoring case, for the expiry text.
                    // All other failures return the code and body.
                    response.code() >= 400 -> {
                        when {
                            errorText.contains("Token has expired", ignoreCase = true) ->
                                    RefreshResult.TokenExpired
                            else -> RefreshResult.Error("${response.code()}: $errorText")
                        }
                    }
                    else -> RefreshResult.Error("${response.code()}: $errorText")
                }
            }
        } catch (e: Exception) {
            RefreshResult.Error("Network error: ${e.message}")
        }
    }

    // === Запрос начисленных поинтов

    override suspend fun getWei(accessToken: String, includingToday: Boolean): WeiResult {
        // The flag picks one of two query setups. true sends includeToday = true with no entity
        // type. false sends no includeToday and the entity type "image".
        return try {
            api.getWei(
                authHeader = "Bearer $accessToken",
                includeToday = if (includingToday) true else null,
                entityType = if (includingToday) null else "image",
            ).let { response ->
                when {
                    response.isSuccessful -> {
                        val body = response.body()
                        when {
                            // The return here and in the next branch exits getWei directly; the
                            // later branches yield the when's value.
                            body == null -> return WeiResult.Error("Empty response body")
                            // 1 wei = 1e-18
                            body.amount != null -> return WeiResult.Success(
                                claimableRewards = body.amount!!.toDouble() * 1e-18
                            )
                            // Only this exact, case-sensitive first message means nothing is
                            // claimable yet, and it is reported as Success with 0.0. Any other
                            // message list is treated as an invalid format.
                            body.messages != null &&
                                    body.messages.isNotEmpty() &&
                                    body.messages.first() == "Claim start date cannot be today." -> {
                                // nothing to claim yet
                                WeiResult.Success(0.0)
                            }
                            else -> WeiResult.Error("Invalid response format")
                        }
                    }
                    else -> {
                        val errorText = response.errorBody()?.string().orEmpty()
                        when {
                            // This uses the same failure mapping as refreshToken: the expiry text
                            // is honoured only for codes of 400 and above.
                            response.code() >= 400 -> {
                                when {
                                    errorText.contains("Token has expired", ignoreCase = true) ->
                                            WeiResult.TokenExpired
                                    else -> WeiResult.Error("${response.code()}: $errorText")
                                }
                            }
                            else -> WeiResult.Error("${response.code()}: $errorText")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            WeiResult.Error("Network error: ${e.message}")
        }
    }

    // === Запросить накопленную сумму вознаграждений

    override suspend fun getTotalRewards(accessToken: String): TotalRewardsResult {
        // Reads the claimed total. body.result is scaled by 1e-18 in the same way getWei scales
        // amount, so 2000000000000000000 becomes 2.0.
        return try {
            api.getTotalRewards(
                authHeader = "Bearer $accessToken"
            ).let { response ->
                when {
                    response.isSuccessful -> {
                        val body = response.body()
                        when {
                            body == null -> return TotalRewardsResult.Error("Empty response body")
                            // result is checked before msg, so a body that carries both a result
                            // and an expiry msg still yields Success.
                            body.result != null -> return TotalRewardsResult.Success(
                                claimedRewards = body.result!!.toDouble() * 1e-18
                            )
                            body.msg == "Token has expired" -> TotalRewardsResult.TokenExpired
                            else -> TotalRewardsResult.Error("Invalid response format")
                        }
                    }
                    else -> {
                        val errorText = response.errorBody()?.string().orEmpty()
                        when {
                            response.code() >= 400 -> {
                                when {
                                    errorText.contains("Token has expired", ignoreCase = true) ->
                                            TotalRewardsResult.TokenExpired
                                    else -> TotalRewardsResult.Error("${response.code()}: $errorText")
                                }
                            }
                            else -> TotalRewardsResult.Error("${response.code()}: $errorText")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            TotalRewardsResult.Error("Network error: ${e.message}")
        }
    }

    // === Получение поинтов

    override suspend fun claimRewards(accessToken: String): ClaimResult {
        // Requests a claim with a default ClaimRequest. A 2xx body is judged in order by
        // transaction_hash, then an exact expiry msg, then the prefix of the first "messages"
        // entry. A non-2xx body is searched for three phrases before it is parsed as JSON.
        return try {
            api.claimRewards(
                authHeader = "Bearer $accessToken",
                request = ClaimRequest()
            ).let { response ->
                if (response.isSuccessful) {
                    val body = response.body()
                    when {
                        body == null -> ClaimResult.Error("Empty response body")
                        // Both success kinds are stamped with System.currentTimeMillis, which is
                        // the device clock when the reply is handled, not a server time.
                        body.transaction_hash != null -> ClaimResult.SuccessWithTHash(
                            transactionHash = body.transaction_hash,
                            tLastClaim = System.currentTimeMillis()
                        )
                        body.msg == "Token has expired" -> ClaimResult.TokenExpired
                        else -> {
                            // When none of the structured fields apply, the first "messages" entry
                            // decides. An absent or empty list gives a format error.
                            val msg = body.messages?.firstOrNull()
                            when {
                                msg == null -> ClaimResult.Error("Unexpected response format")
                                // These prefix matches are case-sensitive, unlike the
                                // case-insensitive searches on the error body below.
                                msg.startsWith("Not valid address") -> ClaimResult.InvalidAddress
                                msg.startsWith("Reward amount: ") -> {
                                    // 15 is the length of "Reward amount: ", so the rest of the
                                    // message is the raw amount. Example: "Reward amount:
                                    // 3000000000000000000" becomes 3.0.
                                    val rewardStr = msg.substring(15)
                                    try {
                                        val reward = rewardStr.toDouble() * 1e-18 // 1 wEI = 1e-18 PEAQ
                                        ClaimResult.SuccessWithReward(
                                            amount = reward,
                                            tLastClaim = System.currentTimeMillis()
                                        )
                                    } catch (e: NumberFormatException) {
                                        // This is reached when the text after the prefix is not a
                                        // number, for example an empty remainder.
                                        ClaimResult.Error("Number format error: $msg")
                                    }
                                }
                                else -> {
                                    ClaimResult.Error("Unknown message format: $msg")
                                }
                            }
                        }
                    }
                } else {
                    val errorText = response.errorBody()?.string().orEmpty()
                    try {
                        when {
                            // The phrases are tested in this order, before any JSON parsing. A
                            // zero reward on a failed reply is reported as SuccessWithReward with
                            // 0.0, not as an error.
                            errorText.contains("Reward amount is 0", ignoreCase = true) ->
                                    ClaimResult.SuccessWithReward(
                                        amount = 0.0,
                                        tLastClaim = System.currentTimeMillis()
                                    )
                            errorText.contains("Token has expired", ignoreCase = true) ->
                                    ClaimResult.TokenExpired
                            errorText.contains("Not valid address", ignoreCase = true) ->
                                    ClaimResult.InvalidAddress
                            else -> {
                                // Only this branch can throw JSONException; the three phrase
                                // checks above work on any body text.
                                val jObj = JSONObject(errorText)
                                val errorStr = jObj.optString("message", "")
                                val errorMsgs = getErrorMessage(jObj)
                                when {
                                    // A non-empty "message" is preferred over the first "messages"
                                    // entry. With neither, the code and raw body are returned.
                                    errorStr.isNotEmpty() -> ClaimResult.Error(errorStr)
                                    errorMsgs.isNotEmpty() -> ClaimResult.Error(errorMsgs)
                                    else -> ClaimResult.Error(
                                        "Failed with code = ${response.code()}: $errorText"
                                    )
                                }
                            }
                        }
                    } catch (ex: JSONException) {
                        ClaimResult.Error(
                            getTextForJSONParseError(errorText, ex)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            ClaimResult.Error("Network error: ${e.message}")
        }
    }

    // === Загрузка файла на бэкенд

    override suspend fun uploadRecord(
        accessToken: String,
        fileData: ByteArray,
        fileName: String,
    ): UploadResult {
        // Sends fileData as multipart form data: one part named "file" that carries fileName and
        // an application/octet-stream body. The whole array is passed to toRequestBody, so the
        // caller supplies the complete file in memory.
        return try {
            val requestFile = fileData.toRequestBody(
                "application/octet-stream".toMediaTypeOrNull()
            )
            val multipartBody = MultipartBody.Part.createFormData(
                "file", fileName, requestFile
            )

            api.uploadRecord(
                authHeader = "Bearer $accessToken",
                file = multipartBody
            ).let { response ->
                if (response.isSuccessful) {
                    val body = response.body()
                    when {
                        body == null -> UploadResult.Error("Empty response body")
                        // Success is recognised only by this exact message text. A missing id is
                        // replaced by "none", so fileId is never null.
                        body.message == "File successfully uploaded" -> {
                            UploadResult.Success(
                                fileId = body.id ?: "none",
                                tLastClaim = System.currentTimeMillis()
                            )
                        }
                        // Messages are joined with the default ", " separator. Example: ["Bad
                        // file", "Too big"] gives "Failed with message = Bad file, Too big".
                        body.status == "failed" && !body.messages.isNullOrEmpty() -> {
                            UploadResult.Error("Failed with message = ${body.messages.joinToString()}")
                        }
                        // The expiry msg is consulted only after the success and failure checks.
                        body.msg == "Token has expired" -> UploadResult.TokenExpired
                        else -> UploadResult.Error("Unexpected response format")
                    }
                } else {
                    // Any 5xx reply gets a fixed text with the code. The error body is not read,
                    // so no expiry detection happens for server errors.
                    if (response.code() >= 500) {
                        UploadResult.Error("Internal Server Error: The server encountered an error and was unable to complete your request. code=${response.code()}")
                    } else {
                        val errorText = response.errorBody()?.string() ?: ""
                        if (response.code() >= 400) {
                            if (errorText.contains("Token has expired", ignoreCase = true)) {
                                UploadResult.TokenExpired
                            } else {
                                // This "failed" test is case-sensitive, unlike the expiry test
                                // just above.
                                if (errorText.contains("failed")) {
                                    UploadResult.Error("Failed with message = $errorText")
                                } else {
                                    UploadResult.Error("${response.code()}: $errorText")
                                }
                            }
                        } else {
                            // Non-2xx codes below 400 report the code and body without
                            // interpretation.
                            UploadResult.Error("${response.code()}: $errorText")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            UploadResult.Error("Network error: ${e.message}")
        }
    }

    // === Делегирование доступа (создать новый датасет)

    override suspend fun createDataShare(
        accessToken: String,
    ): CreateDataShareResult {
        // Creates a data share. The response's result must supply data_nft_address, data_share_id
        // and data_token_address under exactly these literal keys.
        return try {

            api.createDataShare(
                authHeader = "Bearer $accessToken",
            ).let { response ->
                if (response.isSuccessful) {
                    val body = response.body()
                    when {
                        body == null -> CreateDataShareResult.Error("Empty response body")
                        body.result != null -> {
                            val result = body.result
                            val nftAddress = result["data_nft_address"]
                            val dataShareId = result["data_share_id"]
                            val tokenAddress = result["data_token_address"]
                            // All three values must be non-null. A partial result is an Error,
                            // never a Success with empty fields.
                            if (nftAddress != null && dataShareId != null && tokenAddress != null) {
                                CreateDataShareResult.Success(
                                    dataNftAddress = nftAddress,
                                    dataShareId = dataShareId,
                                    dataTokenAddress = tokenAddress,
                                )
                            } else {
                                CreateDataShareResult.Error("Missing data in response under 'result'")
                            }
                        }
                        else -> CreateDataShareResult.Error("Invalid response format: missing 'result' field")
                    }
                } else {
                    val errorText = response.errorBody()?.string() ?: ""
                    try {
                        val code = response.code()
                        // The error body is parsed before the status code is examined. Any
                        // non-JSON body, including an HTML 5xx page, therefore goes to
                        // getTextForJSONParseError instead of the 5xx branch.
                        val jObj = JSONObject(errorText)
                        val errorStr = jObj.optString("msg")
                        val errorMsgs = getErrorMessage(jObj)
                        when {
                            // On 401 the msg is searched for the expiry text, ignoring case. Other
                            // 401 replies keep the raw body.
                            code == 401 -> {
                                // {"msg":"Token has expired"}
                                if (errorStr.contains("Token has expired", ignoreCase = true)) {
                                    CreateDataShareResult.TokenExpired
                                } else {
                                    CreateDataShareResult.Error("Unauthorized: $errorText")
                                }
                            }
                            code == 400 -> {
                                // errorMsgs is a single string, the first "messages" entry, and
                                // ifEmpty swaps in the raw body when it is empty. Example:
                                // {"messages":["No records"]} gives "Bad Request: No records".
                                val text = errorMsgs.ifEmpty { errorText }
                                CreateDataShareResult.Error("Bad Request: $text")
                            }
                            // Server errors that have a JSON body get a fixed retry message
                            // showing only the code.
                            code in 500..599 -> {
                                CreateDataShareResult.Error("Sorry, server error($code). Please try again.")
                            }
                            else -> {
                                CreateDataShareResult.Error("Failed with code = $code message = $errorText")
                            }
                        }
                    } catch (ex: JSONException) {
                        CreateDataShareResult.Error(
                            getTextForJSONParseError(errorText, ex)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // A null exception message is replaced with fixed text here, while the other methods
            // embed it as it is.
            CreateDataShareResult.Error("Network error: ${e.message ?: "Unknown network error"}")
        }
    }

    // === Делегирование доступа к РИД (расшарить с пользователем)

    override suspend fun shareDataToWallet(
        accessToken: String,
        dataShareId: String,
        toAddress: String
    ): ShareDataResult {
        // Shares the given data share with toAddress. A 2xx body must hold both data_share_id and
        // mint_tx under result. The returned id is taken from the response, not from the argument.
        return try {

            api.shareDataToWallet(
                authHeader = "Bearer $accessToken",
                dataShareId = dataShareId,
                toAddress = toAddress,
            ).let { response ->
                if (response.isSuccessful) {
                    val body = response.body()
                    when {
                        body == null -> ShareDataResult.Error("Empty response body")
                        body.result != null -> {
                            val result = body.result
                            val resultDataShareId = result["data_share_id"]
                            val resultTx = result["mint_tx"]
                            if (resultDataShareId != null && resultTx != null) {
                                ShareDataResult.Success(
                                    dataShareId = resultDataShareId,
                                    mintTx = resultTx,
                                )
                            } else {
                                ShareDataResult.Error("Invalid response format")
                            }
                        }
                        else -> {
                            ShareDataResult.Error("Invalid response format")
                        }
                    }
                } else {
                    val errorText = response.errorBody()?.string() ?: ""
                    try {
                        val code = response.code()
                        // As in createDataShare, parsing comes first, so a non-JSON body of any
                        // status is handled by getTextForJSONParseError.
                        val jObj = JSONObject(errorText)
                        val errorStr = jObj.optString("msg")
                        val errorMsgs = getErrorMessage(jObj)
                        when {
                            // On 401 the msg must equal the expiry text, ignoring case, rather
                            // than merely contain it as in createDataShare.
                            code == 401 -> {
                                // {"msg":"Token has expired"}
                                if (errorStr.equals("Token has expired", ignoreCase = true)) {
                                    ShareDataResult.TokenExpired
                                } else {
                                    ShareDataResult.Error("Unauthorized: $errorText")
                                }
                            }
                            code == 400 -> {
                                // On 400 the first "messages" entry is returned on its own,
                                // without the "Bad Request" prefix. Only an empty entry falls back
                                // to the prefixed raw body.
                                if (errorMsgs.isNotEmpty()) {
                                    ShareDataResult.Error(errorMsgs)
                                } else {
                                    ShareDataResult.Error("Bad Request: $errorText")
                                }
                            }
                            code in 500..599 -> {
                                ShareDataResult.Error("Sorry, server error($code). Please try again.")
                            }
                            else -> {
                                ShareDataResult.Error("Failed with code = $code message = $errorText")
                            }
                        }
                    } catch (ex: JSONException) {
                        ShareDataResult.Error(
                            getTextForJSONParseError(errorText, ex)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            ShareDataResult.Error("Network error: ${e.message}")
        }
    }

    // === Отменить делегирование доступа к РИД (отозвать расшаренный)

    override suspend fun stopDataSharing(accessToken: String): StopDataSharingResult {
        // Revokes sharing. Success is signalled by body.result equal to "success", a field other
        // endpoints use for data or do not check.
        return try {
            api.stopDataSharing(
                authHeader = "Bearer $accessToken",
            ).let { response ->
                if (response.isSuccessful) {
                    val body = response.body()
                    when {
                        body == null -> StopDataSharingResult.Error("Empty response body")
                        body.result == "success" -> StopDataSharingResult.Success
                        // Only the first message is kept.
                        body.messages?.isNotEmpty() == true -> StopDataSharingResult.Error(
                            body.messages.first()
                        )
                        else -> StopDataSharingResult.Error("Invalid response format")
                    }
                } else {
                    val errorText = response.errorBody()?.string().orEmpty()
                    // There is no branching on status code here: an exact "msg" expiry match comes
                    // first, then the first "messages" entry, then the code with the raw body.
                    try {
                        val code = response.code()
                        val jObj = JSONObject(errorText)
                        val errorStr = jObj.optString("msg")
                        val errorMsgs = getErrorMessage(jObj)
                        when {
                            errorStr == "Token has expired" -> StopDataSharingResult.TokenExpired
                            errorMsgs.isNotEmpty() -> StopDataSharingResult.Error(errorMsgs)
                            else -> StopDataSharingResult.Error(
                                "Failed with code = $code message = $errorText"
                            )
                        }
                    } catch (ex: JSONException) {
                        StopDataSharingResult.Error(
                            getTextForJSONParseError(errorText, ex)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            StopDataSharingResult.Error("Network error: ${e.message}")
        }

    }

    // === Удалить все свои РИД с бэкенда

    override suspend fun deleteRecords(accessToken: String): DeleteRecordsResult {
        // Deletes every record of the account. On a 2xx reply, an exact "Records deleted" message
        // means Success, and any other message is reported as a failed deletion.
        return try {
            val response = api.deleteRecords(
                authHeader = "Bearer $accessToken"
            )
            if (response.isSuccessful) {
                val body = response.body()
                when {
                    body == null -> DeleteRecordsResult.Error("Empty response body")
                    body.message == "Records deleted" -> DeleteRecordsResult.Success
                    // The expiry msg is checked before the generic message branch, so a body that
                    // carries both an expiry msg and another message yields TokenExpired.
                    body.msg == "Token has expired" -> DeleteRecordsResult.TokenExpired
                    body.message != null -> DeleteRecordsResult.Error("Deletion failed: ${body.message}")
                    else -> DeleteRecordsResult.Error("Invalid response format")
                }
            } else {
                val errorText = response.errorBody()?.string().orEmpty()
                try {
                    val jObj = JSONObject(errorText)
                    val errorStr = jObj.optString("msg")
                    val errorMsgs = getErrorMessage(jObj)
                    // This follows the same preference as the error path of setPeaqAddress, but a
                    // parse failure goes through getTextForJSONParseError.
                    when {
                        errorStr == "Token has expired" -> DeleteRecordsResult.TokenExpired
                        jObj.optString("message", "").isNotEmpty() -> DeleteRecordsResult.Error(
                            jObj.optString("message", "")
                        )
                        errorMsgs.isNotEmpty() -> DeleteRecordsResult.Error(errorMsgs)
                        else -> DeleteRecordsResult.Error(
                            "Failed with code = ${response.code()}: $errorText"
                        )
                    }
                } catch (ex: JSONException) {
                    DeleteRecordsResult.Error(
                        getTextForJSONParseError(errorText, ex)
                    )
                }
            }
        } catch (e: Exception) {
            DeleteRecordsResult.Error("Network error: ${e.message}")
        }
    }

}
