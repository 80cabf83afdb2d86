/*
 * Maps each destination the NavController reports to a fixed toolbar title and two boolean flags,
 * which it hands to the activity's updateToolbar so the toolbar follows navigation.
 */
package app.navigation2

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.telmetor.brainstem.R
import com.telmetor.brainstem.screens.main.MainActivity

/**
 * Does nothing by itself; onDestinationChanged runs only once this is added as a
 * destination-changed listener on a NavController.
 */
class ToolbarTitleListener(val activity: MainActivity) :
    NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        // Matches on the destination's resource id, so destinations missing from this list get the
        // "Unknown" title with true, false.
        when (destination.id) {
            // Only the main fragment passes false as the first flag.
            R.id.mainFragment -> activity.updateToolbar("Reflex", false, false)
            // Realtime, rest, sleep, posture change, resonance and breathwork pass true for both
            // flags, while other screens pass true, false.
            R.id.realtime -> activity.updateToolbar("Realtime", true, true)
            R.id.restRecording -> activity.updateToolbar("Rest Recording", true, true)
            R.id.sleepRecording -> activity.updateToolbar("Sleep", true, true)
            R.id.changeRecording -> activity.updateToolbar("Posture Change", true, true)
            R.id.shareFragment -> activity.updateToolbar("Share", true, false)
            R.id.metadataFragment -> activity.updateToolbar("Meta Data", true, false)
            R.id.navigation_settings_wallet -> activity.updateToolbar("Wallets", true, false)
            R.id.navigation_upload -> activity.updateToolbar("Upload Manager", true, false)
            R.id.additionalDataFragment -> activity.updateToolbar("Self-Collected Data", true, false)
            R.id.peaqFragment -> activity.updateToolbar("peaq Get Real", true, false)
            R.id.walletSettingsFragment -> activity.updateToolbar("Wallet Settings", true, false)
            R.id.resonanceTest -> activity.updateToolbar("Resonance", true, true)
            R.id.breathwork -> activity.updateToolbar("Breathwork", true, true)
            else -> activity.updateToolbar("Unknown", true, false)
        }
    }
}
