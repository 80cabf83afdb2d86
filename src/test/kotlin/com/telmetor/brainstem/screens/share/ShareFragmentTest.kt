/*
 * Opens the share menu and, for each of its three entries, clicks it, checks the destination
 * reached, then presses the back button and checks the share menu is current again. Each test
 * starts online with a new wallet, and the backend rule answers requests.
 */
package com.telmetor.brainstem.screens.share

import android.view.View
import com.telmetor.brainstem.R
import com.telmetor.brainstem.click
import com.telmetor.brainstem.runLooper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareFragmentTest {
    @get:Rule val backend = BackendRule()

    @Before fun setUp() { onlineWithNewWallet() }

    @Test
    fun shareMenuOpensMetadataWalletsAndUploadManager() {
        val activity = launchApp()
        activity.open(R.id.shareFragment)
        for ((label, id) in listOf("Meta Data" to R.id.metadataFragment,
            "Wallets" to R.id.navigation_settings_wallet, "Upload Manager" to R.id.navigation_upload)) {
            activity.click(label, 500)
            // The label is the assertion message, so a failure names the entry that went wrong.
            assertEquals(label, id, activity.nav().currentDestination?.id)
            activity.findViewById<View>(R.id.back_button).performClick()
            runLooper(300)
            assertEquals(R.id.shareFragment, activity.nav().currentDestination?.id)
        }
    }
}
