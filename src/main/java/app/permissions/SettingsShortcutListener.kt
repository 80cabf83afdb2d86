/*
 * Dialog button handler that sends the user to a system screen. Kind decides both the screen and
 * how target is cast: a Fragment, a DeviceFragment or a plain Context.
 */
package app.permissions

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.Fragment
import com.telmetor.brainstem.screens.common.devicefragment.DeviceFragment

// kind 0: ask to enable Bluetooth, 1: open the app's settings, otherwise: open location settings
class SettingsShortcutListener(
    private val target: Any,
    private val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                // The fragment's context is cast to Activity so startActivityForResult can be
                // called, and the result returns to that activity with request code 1.
                val activity = (target as Fragment).requireContext() as Activity
                try {
                    val intent = Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    activity.startActivityForResult(intent, 1)
                } catch (e: Exception) {
                    // A failure to start the Bluetooth prompt is only logged, so the click then
                    // has no visible effect.
                    Log.e("AppPermissions", "exception: ${e.message}")
                }
            }

            1 -> {
                val fragment = target as DeviceFragment
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The package URI points the details screen at this app's own package.
                intent.data = Uri.fromParts("package", fragment.requireContext().packageName, null)
                fragment.startActivity(intent)
            }

            else -> {
                val context = target as Context
                val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                context.startActivity(intent)
            }
        }
    }
}
