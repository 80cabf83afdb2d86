/*
 * Acts as the single host screen: it starts the reflex service, wires a toolbar, a bottom bar and
 * a navigation host, and holds a device strip whose visibility is set through updateToolbar. The
 * current navigation destination id drives both the bottom bar and the help menu, which maps that
 * id to a help URL shown in a Compose web view dialog. Two Compose state values, showHelpDialog
 * and helpContent, are written by the menu handler and read by the dialog built in onCreate. The
 * activity is registered with MessageDispatcher only between onResume and onPause, and it stops
 * the service when it finishes while DeviceService is not active.
 */
package com.telmetor.brainstem.screens.main

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telmetor.brainstem.R
import com.telmetor.brainstem.common.URLs
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.screens.common.composable.WebViewDialogContent
import com.telmetor.brainstem.screens.common.devicefragment.DeviceFragment
import com.telmetor.brainstem.screens.common.themes.BrainstemTheme
import com.telmetor.brainstem.services.DeviceService
import com.telmetor.brainstem.services.ReflexService
import java.lang.ref.WeakReference
import app.navigation2.ToolbarTitleListener

class MainActivity : BaseActivityWithDevices() {
    lateinit var deviceFragmentContainer: View
    private lateinit var navController: NavController
    private lateinit var backButton: ImageButton
    private lateinit var toolbarTitleView: TextView
    /**
     * Compose state: setting it to true recomposes the help container so the dialog appears, and
     * setting it to false removes the dialog.
     */
    private val showHelpDialog = mutableStateOf(false)
    private val helpContent = mutableStateOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_wrapping)
        // Sent on every onCreate, including recreation after a configuration change; onDestroy
        // sends the matching stop action only when the activity really finishes.
        startService(Intent(this, ReflexService::class.java).setAction("START_SERVICE"))

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(false) //ActionBar has been removed with a toolbar
            // The toolbar_name view shows the title; the support action bar on a toolbar takes no
            // display options from the theme
            setDisplayShowTitleEnabled(false)
        }

        toolbarTitleView = findViewById(R.id.toolbar_name)

        //The App's top bar has a back button
        backButton = findViewById(R.id.back_button)
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_nav)
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        // The cast throws if the nav_host_fragment slot holds any other fragment type, so the
        // layout must declare a NavHostFragment there.
        navController = (navHostFragment as NavHostFragment).navController

        backButton.setOnClickListener { navController.navigateUp() }

        // Hidden until updateToolbar shows it
        deviceFragmentContainer = findViewById(R.id.device_fragment)
        deviceFragmentContainer.visibility = View.INVISIBLE
        // deviceFragment and deviceFragmentListener are not declared here, so they come from
        // BaseActivityWithDevices; this cast also requires the device_fragment slot to hold a
        // DeviceFragment.
        deviceFragment =
            supportFragmentManager.findFragmentById(R.id.device_fragment) as DeviceFragment

        // Link up this container with the DeviceFragment, so that change events can be passed through
        deviceFragment.listener = deviceFragmentListener

        val toolbarTitleListener = ToolbarTitleListener(this)
        navController.addOnDestinationChangedListener(toolbarTitleListener)

        bottomNavigation.setOnItemSelectedListener { item ->
            val selectedDestination = item.itemId
            // Menu item ids double as destination ids. Navigating only when the target differs
            // keeps a tap on the current tab from stacking a second copy of that screen, and
            // returning false leaves the selection unchanged.
            if (navController.currentDestination?.id != selectedDestination) {
                navController.navigate(selectedDestination)
                true
            } else {
                false
            }
        }

        // Set up the Help Dialog container
        val helpDialogContainer = findViewById<ComposeView>(R.id.helpDialogContent)
        helpDialogContainer?.setContent {
            BrainstemTheme {
                // Read on each recomposition; the outside-tap dismiss and the content's close
                // callback both clear this same flag.
                if (showHelpDialog.value) {
                    Dialog(
                        onDismissRequest = { showHelpDialog.value = false },
                        properties = DialogProperties(usePlatformDefaultWidth = false)
                    ) {
                        WebViewDialogContent(helpContent.value) {
                            showHelpDialog.value = false
                        }
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_help -> {
                // switch on the navigation node used to display
                val resource = when (navController.currentDestination?.id) {
                    R.id.mainFragment -> URLs.helpHomeURL.value
                    R.id.realtime -> URLs.helpRealtimeURL.value
                    R.id.restRecording -> URLs.helpRestURL.value
                    R.id.sleepRecording -> URLs.helpSleepURL.value
                    R.id.changeRecording -> URLs.helpPostureURL.value
                    R.id.shareFragment -> URLs.helpShareURL.value
                    R.id.metadataFragment -> URLs.helpMetadataURL.value
                    R.id.navigation_settings_wallet -> URLs.helpWalletsURL.value
                    R.id.navigation_upload -> URLs.helpUploadManagerURL.value
                    R.id.additionalDataFragment -> URLs.helpAdditionalDataURL.value
                    R.id.peaqFragment -> URLs.helpPeaqURL.value
                    R.id.walletSettingsFragment -> URLs.helpWalletSettingsURL.value
                    R.id.resonanceTest -> URLs.helpResonanceURL.value
                    R.id.breathwork -> URLs.helpExerciseURL.value
                    else -> ""
                }

                // An unmapped destination, or a mapped URL whose value is empty, gets the plain
                // alert instead of the web view dialog.
                if (resource.isNotEmpty()) {
                    helpContent.value = resource
                    showHelpDialog.value = true
                } else {
                    // no resource available for this navigation node
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                    builder.setTitle("Help News")
                    builder.setMessage("No help available for this section yet.")
                    builder.setPositiveButton(
                        "OK"
                    ) { dialog, _ -> dialog.dismiss() }
                    builder.show()
                }
                // Returning true marks the help item as handled, so the superclass is consulted
                // only for other menu items.
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the reference here and setting a fresh WeakReference in onResume means
        // MessageDispatcher can reach this activity only while it is in the foreground, and the
        // weak reference does not keep a destroyed activity in memory.
        MessageDispatcher.activityReference = null
    }

    override fun onResume() {
        super.onResume()
        MessageDispatcher.activityReference = WeakReference(this)
    }

    override fun onDestroy() {
        // Leaving the app stops the service, unless a recording goes on in the background.
        if (isFinishing && !DeviceService.isActive()) {
            startService(Intent(this, ReflexService::class.java).setAction("STOP_SERVICE"))
        }
        super.onDestroy()
    }

    /**
     * Sets the toolbar state for the current screen. When the back button is hidden it is GONE,
     * which frees its space, unlike the device strip below.
     */
    fun updateToolbar(title: String, showBack: Boolean, showDevices: Boolean) {
        toolbarTitleView.text = title
        backButton.visibility = if (showBack) View.VISIBLE else View.GONE
        if (showDevices) {
            deviceFragmentContainer.visibility = View.VISIBLE
        } else {
            // Keep its space in the layout
            deviceFragmentContainer.visibility = View.INVISIBLE
        }
    }

    /**
     * Lets a screen without a chart use the device strip, e.g. to pick the sensor to register.
     */
    fun showDeviceFragment() {
        // Only enables the name button and redraws the device views; whether the strip is visible
        // still depends on the last updateToolbar call.
        deviceFragment.btnDeviceName.isEnabled = true
        deviceFragment.refreshDeviceViews()
    }

    private companion object {
        const val defaultValue = 0
    }
}
