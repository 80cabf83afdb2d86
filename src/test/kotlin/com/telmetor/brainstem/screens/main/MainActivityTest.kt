/*
 * Launches the app under Robolectric and checks the shell around the screens: the start menu, the
 * toolbar title and back button of each destination, the bottom navigation, and the help page
 * opened from the options menu. nav() finds the NavController through the NavHostFragment, and
 * title() reads the toolbar text. Each navigation is followed by runLooper, so fragment
 * transactions and toolbar updates have run before anything is asserted.
 */
package com.telmetor.brainstem.screens.main

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telmetor.brainstem.R
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.common.URLs
import com.telmetor.brainstem.runLooper
import com.telmetor.brainstem.screens.share.launchApp
import com.telmetor.brainstem.screenTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun launch(): MainActivity = launchApp()

    private fun MainActivity.nav() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    private fun MainActivity.title() = findViewById<TextView>(R.id.toolbar_name).text.toString()

    @Test
    fun launchShowsMenuWithToolbarDeviceStripAndBottomNavigation() {
        val activity = launch()
        assertTrue(activity.application is BrainstemApplication)
        // Checks the base URL the test build points at.
        assertEquals("http://127.0.0.1:8787/", URLs.baseUrl)
        assertEquals(R.id.mainFragment, activity.nav().currentDestination?.id)
        assertEquals("Reflex", activity.title())
        // The back button is hidden on the start destination.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.back_button).visibility)
        assertTrue(activity.findViewById<View>(R.id.bottom_nav).isShown)
        val texts = screenTexts(activity.window.decorView)
        assertTrue("texts: $texts", texts.containsAll(listOf("Assess", "Improve")))
        assertTrue("texts: $texts", texts.any { it.startsWith("Ver ") })
        assertTrue("texts: $texts", texts.contains("Tap To Configure"))
    }

    @Test
    fun everyScreenOpensWithItsTitleAndBackReturns() {
        val activity = launch()
        // Maps each destination id to its expected toolbar title. Every entry is opened from the
        // main menu and left with Back.
        val titles = mapOf(
            R.id.realtime to "Realtime", R.id.restRecording to "Rest Recording",
            R.id.sleepRecording to "Sleep", R.id.changeRecording to "Posture Change",
            R.id.resonanceTest to "Resonance", R.id.breathwork to "Breathwork",
            R.id.shareFragment to "Share", R.id.metadataFragment to "Meta Data",
            R.id.navigation_settings_wallet to "Wallets", R.id.navigation_upload to "Upload Manager",
            R.id.additionalDataFragment to "Self-Collected Data", R.id.peaqFragment to "peaq Get Real",
            R.id.walletSettingsFragment to "Wallet Settings",
        )
        for ((id, title) in titles) {
            // navigate() goes straight to the destination id. runLooper then lets the fragment
            // transaction and the toolbar update finish.
            activity.nav().navigate(id)
            runLooper(200)
            assertEquals(id, activity.nav().currentDestination?.id)
            assertEquals(title, activity.title())
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.back_button).visibility)
            activity.findViewById<View>(R.id.back_button).performClick()
            runLooper(200)
            // Back must always return to mainFragment, so each destination is one step away from
            // the menu.
            assertEquals("back from $title", R.id.mainFragment, activity.nav().currentDestination?.id)
        }
        // Setting selectedItemId runs the same navigation as tapping the bottom item.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.realtime
        runLooper(200)
        assertEquals(R.id.realtime, activity.nav().currentDestination?.id)
    }

    @Test
    fun helpOpensTheScreensHelpPageInAWebViewDialog() {
        val activity = launch()
        // A RoboMenuItem carrying the help id calls the handler directly, without inflating or
        // opening the menu.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_help))
        runLooper(300)
        val wm = android.view.WindowManagerGlobal.getInstance()
        // The WebView lives in the dialog's own window, not the activity's, so every window root
        // known to WindowManagerGlobal is searched.
        val roots = wm.viewRootNames.map { wm.getRootView(it) }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        val web = roots.firstNotNullOfOrNull { findWebView(it) }
        // On the main screen the help page is helpHomeURL.
        assertEquals(URLs.helpHomeURL.value, web?.url)
    }

    /**
     * Depth-first search of the view tree that returns the first WebView it meets, or null.
     */
    private fun findWebView(v: View): WebView? = when (v) {
        is WebView -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findWebView(v.getChildAt(it)) }
        else -> null
    }
}
