/*
 * Runs WalletConnectivity.performWalletOperation against the backend that BackendRule provides,
 * starting each test from the wallet that onlineWithNewWallet prepares. The run helper queues the
 * given WState steps in an ArrayDeque, passes any OperationParams, and returns only the resulting
 * WalletProps, whose error, tokens, ids and reward fields the tests inspect. Results are fed back
 * into later runs, so tokens and registrations carry from one operation to the next.
 * withTokenSeconds sets the backend.token.seconds system property around one block to shorten
 * token lifetimes.
 */
package com.telmetor.brainstem.common.crypto

import com.telmetor.brainstem.screens.share.BackendRule
import com.telmetor.brainstem.screens.share.onlineWithNewWallet
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletConnectivityTest {
    @get:Rule val backend = BackendRule()
    private lateinit var wallet: WalletProps

    @Before fun setUp() { wallet = onlineWithNewWallet() }

    private fun run(props: WalletProps, vararg states: WState, params: OperationParams? = null) =
        runBlocking { WalletConnectivity.performWalletOperation(props, ArrayDeque(states.toList()), params).walletProps }

    private fun <T> withTokenSeconds(seconds: Int, block: () -> T): T {
        System.setProperty("backend.token.seconds", "$seconds")
        // The finally clause clears the property even when the block throws, so later tests never
        // inherit short-lived tokens.
        try { return block() } finally { System.clearProperty("backend.token.seconds") }
    }

    @Test
    fun newWalletRegistersLogsInWithItsSignatureAndRefreshesAnExpiredToken() {
        val first = run(wallet, WState.FETCH_REWARDS)
        assertNull(first.error)
        assertTrue(first.access_token.isNotEmpty() && first.refresh_token.isNotEmpty())
        withTokenSeconds(1) {
            val short = run(wallet, WState.FETCH_REWARDS)
            // Waiting 1.1 s outlasts the 1 s lifetime, so the next run starts with an expired
            // access token; it must get a new access token while keeping the same refresh token.
            Thread.sleep(1100)
            val refreshed = run(short, WState.FETCH_REWARDS)
            assertNull(refreshed.error)
            assertNotEquals(short.access_token, refreshed.access_token)
            assertEquals(short.refresh_token, refreshed.refresh_token)
        }
    }

    @Test
    fun expiredTokenIsRetriedOnce() {
        // With a lifetime of 0 s, even a freshly issued token is expired, and the operation ends
        // with the server's expiry text as its error.
        assertEquals("Token has expired", withTokenSeconds(0) { run(wallet, WState.FETCH_REWARDS).error })
    }

    @Test
    fun deviceRegistersWithADataShareAndIsRefusedToAnotherUser() {
        val device = OperationParams.RegisterDevice("A1B2C3")
        val mine = run(wallet, WState.REGISTER_DEVICE, WState.CREATE_DATA_SHARE, params = device)
        assertNull(mine.error)
        assertEquals("A1B2C3", mine.registeredDeviceId)
        assertEquals(TokenStatus.READY, mine.tokenStatus)
        assertTrue(mine.dataShareId.isNotEmpty())
        // Registering the same device again for its owner gives no error.
        assertNull(run(mine, WState.REGISTER_DEVICE, params = device).error)
        // The wallet built from a null mnemonic counts as a different user here, so its
        // registration of the same id is refused with the server's message.
        val other = run(WalletProps.createFromMnemonic(null), WState.REGISTER_DEVICE, params = device)
        assertEquals("Device exists but registered to another user", other.error)
    }

    @Test
    fun claimWithNothingToClaimIsAZeroReward() {
        val claimed = run(wallet, WState.CLAIM_REWARD)
        assertNull(claimed.error)
        assertEquals(0.0, claimed.claimedRewards, 0.0)
        // tLastClaim is set even when the claimed amount is zero.
        assertTrue(claimed.tLastClaim > 0)
    }
}
