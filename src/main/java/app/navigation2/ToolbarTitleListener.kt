package app.navigation2

import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.telmetor.brainstem.R
import com.telmetor.brainstem.screens.main.MainActivity

/**
 * Sets the toolbar title and two flags for each destination as it becomes current; only the main
 * fragment passes false for both flags.
 */
class ToolbarTitleListener(val activity: MainActivity) :
    NavController.OnDestinationChangedListener {
    override fun a(
        controller: NavController,
        destination: NavDestination
    ) {
        // Ids not listed here fall through to the "Unknown" title with the first flag true and the
        // second false, so each new destination needs its own branch.
        when (destination.id) {
            R.id.mainFragment -> activity.updateToolbar("Reflex", false, false)
            R.id.realtimeFragment -> activity.updateToolbar("Realtime", true, true)
            R.id.restRecordingFragment -> activity.updateToolbar("Rest Recording", true, true)
            R.id.sleepFragment -> activity.updateToolbar("Sleep", true, true)
            R.id.posturesFragment -> activity.updateToolbar("Posture Change", true, true)
            R.id.shareFragment -> activity.updateToolbar("Share", true, false)
            R.id.metaDataFragment -> activity.updateToolbar("Meta Data", true, false)
            R.id.metaDataWalletsFragment -> activity.updateToolbar("Wallets", true, false)
            R.id.metaDataUploadManagerFragment -> activity.updateToolbar("Upload Manager", true, false)
            R.id.data_selection_fragment -> activity.updateToolbar("Self-Collected Data", true, false)
            R.id.settingsPeaqFragment -> activity.updateToolbar("peaq Get Real", true, false)
            R.id.metaDataWalletSettingsFragment -> activity.updateToolbar("Wallet Settings", true, false)
            R.id.resonanceFragment -> activity.updateToolbar("Resonance", true, true)
            R.id.breathworkTechniquesFragment -> activity.updateToolbar("Breathwork", true, true)
            else -> activity.updateToolbar("Unknown", true, false)
        }
    }
}
