/*
 * Shows the wallet screen's reward amounts rising with uploads and shifting on a claim, against
 * the backend. Each upload sends an empty JSON record. Each amount is read as the text right after
 * its label, so the helper relies on that order of texts.
 */
package com.telmetor.brainstem.screens.share_wallet

import com.telmetor.brainstem.R
import com.telmetor.brainstem.common.crypto.WalletConnectivity
import com.telmetor.brainstem.screens.main.MainActivity
import com.telmetor.brainstem.screens.share.BackendRule
import com.telmetor.brainstem.click
import com.telmetor.brainstem.screens.share.launchApp
import com.telmetor.brainstem.screens.share.nav
import com.telmetor.brainstem.screens.share.onlineWithNewWallet
import com.telmetor.brainstem.screens.share.open
import com.telmetor.brainstem.texts
import com.telmetor.brainstem.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletFragmentTest {
    @get:Rule val backend = BackendRule()

    private fun upload(name: String) = runBlocking { WalletConnectivity.uploadRecordedData(name, "{}".toByteArray(), true) }

    /** Total, already claimed and ready-to-claim amounts as shown. */
    private fun MainActivity.rewards() = texts().let { t ->
        listOf("Total Rewards", "Already Claimed", "Ready To Claim").map { t[t.indexOf(it) + 1] }
    }

    @Test
    fun walletShowsRewardsClaimsAndRefreshes() {
        val wallet = onlineWithNewWallet()
        upload("Record_a.json")
        // Set to 0 before the screen first loads, and again before the refresh that must pick up
        // the second upload.
        WalletFragment.lastRefreshTime = 0
        val activity = launchApp()
        activity.open(R.id.navigation_settings_wallet)
        // One upload gives a total of 0.1 with nothing claimed, so 0.1 is ready to claim.
        waitUntil { activity.rewards() == listOf("0.1", "0.0", "0.1") }
        assertEquals(listOf("0.1", "0.0", "0.1"), activity.rewards())
        assertTrue(activity.texts().containsAll(listOf("0x${wallet.address}", "0.000", "0.00")))

        // Claiming moves the 0.1 from ready to claimed; two other amounts, shown with three and
        // two decimals, go from zero to 0.1.
        activity.click("Claim")
        waitUntil { activity.rewards() == listOf("0.1", "0.1", "0.0") }
        assertEquals(listOf("0.1", "0.1", "0.0"), activity.rewards())
        assertTrue(activity.texts().containsAll(listOf("0.100", "0.10")))

        upload("Record_b.json")
        WalletFragment.lastRefreshTime = 0
        // After the second upload and a click on the wallet title, the total is 0.2, with 0.1
        // claimed and 0.1 ready.
        activity.click("Eth Wallet")
        waitUntil { activity.rewards() == listOf("0.2", "0.1", "0.1") }
        assertEquals(listOf("0.2", "0.1", "0.1"), activity.rewards())
        activity.click("Wallet Settings", 500)
        assertEquals(R.id.walletSettingsFragment, activity.nav().currentDestination?.id)
    }
}
