/*
 * Checks the metadata screen: the fields and consent saved to shared preferences, the consent page
 * in a web view, the token-status gate on the sharing switch, stopping and restarting sharing
 * against the backend, and exporting the records archive through a chooser. Saved values are read
 * back from the "metadata_v1" preference with Gson. Touches the gate must see are sent as real
 * motion events, while other clicks and text edits use semantics actions directly.
 */
package com.telmetor.brainstem.screens.share_metadata

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.google.gson.Gson
import com.telmetor.brainstem.R
import com.telmetor.brainstem.common.URLs
import com.telmetor.brainstem.common.crypto.OperationParams
import com.telmetor.brainstem.common.crypto.TokenStatus
import com.telmetor.brainstem.common.crypto.WState
import com.telmetor.brainstem.common.crypto.WalletConnectivity
import com.telmetor.brainstem.common.crypto.WalletRepository
import com.telmetor.brainstem.runLooper
import com.telmetor.brainstem.screens.main.MainActivity
import com.telmetor.brainstem.screens.share.BackendRule
import com.telmetor.brainstem.click
import com.telmetor.brainstem.screens.share.launchApp
import com.telmetor.brainstem.nodes
import com.telmetor.brainstem.screens.share.onlineWithNewWallet
import com.telmetor.brainstem.screens.share.open
import com.telmetor.brainstem.texts
import com.telmetor.brainstem.waitUntil
import com.telmetor.brainstem.services.DeviceService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class MetaDataFragmentTest {
    @get:Rule val backend = BackendRule()

    private fun openReady(): MainActivity {
        // The new wallet is saved again with READY status before launch; the gate test starts
        // without this and sees "No device registered".
        WalletRepository.saveCurrentWallet(onlineWithNewWallet().copy(tokenStatus = TokenStatus.READY), false)
        return launchApp().also { it.open(R.id.metadataFragment) }
    }

    /**
     * Takes the first node, in semantics order, with that role; first throws when none has it.
     */
    private fun MainActivity.node(role: Role) = nodes().first { it.config.getOrNull(SemanticsProperties.Role) == role }

    /** A real touch, which the token-status gate may intercept. */
    private fun MainActivity.tap(node: SemanticsNode) {
        // Down and up go to the window's root view at the node's center, so the view tree handles
        // them as a finger press, including any view that intercepts them. Both events share the
        // down time, and each carries an event time 50 ms after it.
        val c = node.boundsInWindow.center
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, action, c.x, c.y, 0))
        runLooper(300)
    }

    /**
     * With no saved entry getString gives null, Gson returns null for it, and the default
     * MetaDataProps is used instead, so reads before the first save still work.
     */
    private fun saved(): MetaDataProps =
        Gson().fromJson(MetaDataRepository.sharedPreferences.getString("metadata_v1", null), MetaDataProps::class.java) ?: MetaDataProps()

    @Test
    fun fieldsAndConsentAreEditedAndSaved() {
        val activity = openReady()
        activity.click("Age")
        // The picker list is scrolled to index 34 first so that the "35" entry can be found and
        // clicked.
        activity.nodes().first { SemanticsActions.ScrollToIndex in it.config }.config[SemanticsActions.ScrollToIndex].action!!(34)
        activity.click("35", 1500)
        activity.click("Born Gender")
        activity.click("female", 1500)
        activity.click("Ethnicity")
        activity.click("Europe", 1500)
        activity.click("Additional data")
        activity.nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString("runs daily"))
        activity.node(Role.Checkbox).config[SemanticsActions.OnClick].action!!()
        waitUntil { saved().isDataShareConsentChecked }
        // The whole saved record is compared, so every field set above and both flags must match.
        assertEquals(MetaDataProps(true, false, "35", "female", "Europe", "runs daily"), saved())
        assertTrue(activity.texts().containsAll(listOf("35", "female", "Europe")))
        activity.click("Data Sharing Consent", 1000)
        // Only dialogs still showing are searched, and the first web view found in one of them is
        // taken.
        val web = ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { findWebView(it.window!!.decorView) }
        assertEquals(URLs.dataSharingConsentURL.value, web?.url)
    }

    @Test
    fun tokenStatusGatesSharingWhichIsEnabledStoppedAndEnabledAgain() {
        val wallet = onlineWithNewWallet()
        val activity = launchApp().also { it.open(R.id.metadataFragment) }
        assertTrue(activity.texts().contains("No device registered"))
        // With no registered device the gate takes the tap, so the consent dialog never opens.
        activity.tap(activity.node(Role.Switch))
        assertFalse(activity.texts().contains("I consent to share my data"))

        val registered = runBlocking {
            // Registers a device and then creates the data share on the backend, in queue order.
            // The wallet props that come back are saved as current, which turns the status to
            // "Ready".
            WalletConnectivity.performWalletOperation(wallet, ArrayDeque(listOf(WState.REGISTER_DEVICE, WState.CREATE_DATA_SHARE)),
                OperationParams.RegisterDevice("A1B2C3"))
        }.walletProps
        WalletRepository.saveCurrentWallet(registered, true)
        waitUntil { activity.texts().contains("Ready") }
        assertTrue(activity.texts().contains("Ready"))
        // Round 1 enables and then stops sharing; round 2 enables it again and leaves the loop
        // before stopping, so sharing is shown to restart after a stop.
        for (round in 1..2) {
            activity.tap(activity.node(Role.Switch))
            activity.click("I consent to share my data")
            waitUntil { saved().isShareDataEnabled }
            assertTrue(saved().isShareDataEnabled && saved().isDataShareConsentChecked)
            // Enabling sharing is expected to leave a mint transaction on the cached wallet.
            assertTrue(WalletRepository.getCachedWallet().mintTx.isNotEmpty())
            if (round == 2) break
            activity.tap(activity.node(Role.Switch))
            activity.click("I want to delete my data")
            activity.click("Confirm")
            waitUntil { !saved().isShareDataEnabled }
            // Stopping with data deletion reports this message in the latest alert dialog.
            assertEquals("was stopped and User records were deleted!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            assertFalse(saved().isShareDataEnabled)
        }
    }

    @Test
    fun recordsArchiveIsExportedThroughTheShareSheet() {
        val activity = openReady()
        File(DeviceService.getFilesDir(), "outbox").apply { mkdirs() }.resolve("Record_a.json.zip").writeText("rr")
        activity.click("Export Archive")
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/zip", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.telmetor.brainstem.fileprovider", uri.authority)
        // The archive sits in the cache directory under the URI's last path segment, and its first
        // zip entry must be the outbox record written above.
        ZipInputStream(File(activity.cacheDir, uri.lastPathSegment!!).inputStream()).use {
            assertTrue(it.nextEntry!!.name.endsWith("Record_a.json.zip"))
        }
    }

    /**
     * Searches the view tree depth-first and returns the first web view, or null when there is
     * none.
     */
    private fun findWebView(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findWebView(v.getChildAt(it)) }
        else -> null
    }
}
