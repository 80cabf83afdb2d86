/*
 * Tests BackendRepositoryImpl against a WalletApi built with java.lang.reflect.Proxy, where each
 * call returns the Retrofit Response registered under that method's name, or null if none is
 * registered. One test fixes the order in which error text is taken from an error body. The other
 * checks that wei amounts become token amounts by dividing by 10^18, and that a "cannot be today"
 * message reads as zero.
 */
package com.telmetor.brainstem.common.networking.repository

import com.telmetor.brainstem.common.networking.api.WalletApi
import com.telmetor.brainstem.common.networking.model.ClaimResponse
import com.telmetor.brainstem.common.networking.model.TotalRewardsResponse
import com.telmetor.brainstem.common.networking.model.WeiResponse
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class BackendRepositoryImplTest {
    /** An api whose calls answer at once with the response given for the method name. */
    private fun repo(vararg replies: Pair<String, Response<*>>) = BackendRepositoryImpl(
        Proxy.newProxyInstance(WalletApi::class.java.classLoader, arrayOf(WalletApi::class.java)) { _, m, _ ->
            replies.toMap()[m.name]
        } as WalletApi
    )

    /**
     * Error bodies are typed as JSON so that the repository parses them; the HTML case below
     * checks what happens when that parse cannot work.
     */
    private fun error(code: Int, body: String) = Response.error<Any>(code, body.toResponseBody("application/json".toMediaType()))

    @Test
    fun errorTextIsMsgThenMessageThenFirstOfMessagesThenBody() = runBlocking {
        suspend fun delete(body: String) = repo("deleteRecords" to error(400, body)).deleteRecords("t")
        // "Token has expired" in msg maps to TokenExpired and takes precedence over message and
        // messages.
        assertEquals(DeleteRecordsResult.TokenExpired, delete("""{"msg":"Token has expired","message":"a","messages":["b"]}"""))
        assertEquals(DeleteRecordsResult.Error("a"), delete("""{"msg":"x","message":"a","messages":["b"]}"""))
        assertEquals(DeleteRecordsResult.Error("b"), delete("""{"messages":["b","c"]}"""))
        // An empty messages array falls through to the status code plus the raw body.
        assertEquals(DeleteRecordsResult.Error("Failed with code = 400: {\"messages\":[]}"), delete("""{"messages":[]}"""))
        // For an HTML page, the text is built from the page title.
        assertEquals(DeleteRecordsResult.Error("Sorry, server issue: 502 Bad Gateway, please try again!"),
            delete("<!DOCTYPE html><html><title>502 Bad Gateway</title></html>"))
    }

    @Test
    fun weiAmountsAreScaledToTokens() = runBlocking {
        val repo = repo(
            "getWei" to Response.success(WeiResponse(amount = 2.5e18)),
            "getTotalRewards" to Response.success(TotalRewardsResponse(result = 1.25e18)),
            "claimRewards" to Response.success(ClaimResponse(messages = listOf("Reward amount: 100000000000000000"))),
        )
        // 2.5e18 wei / 10^18 = 2.5 and 1.25e18 / 10^18 = 1.25. For the claim, the amount is parsed
        // from the message text: 10^17 wei gives 0.1.
        assertEquals(WeiResult.Success(2.5), repo.getWei("t", true))
        assertEquals(TotalRewardsResult.Success(1.25), repo.getTotalRewards("t"))
        assertEquals(0.1, (repo.claimRewards("t") as ClaimResult.SuccessWithReward).amount, 1e-15)
        val notYet = repo("getWei" to Response.success(WeiResponse(messages = listOf("Claim start date cannot be today."))))
        // This message is read as a zero balance rather than as an error.
        assertEquals(WeiResult.Success(0.0), notYet.getWei("t", false))
    }
}
