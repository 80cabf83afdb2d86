/*
 * Dialog button handler that gathers the permissions AppPermissions reports as missing and
 * requests them through the fragment. It uses request code 200 in strict mode and 100 otherwise.
 */
package app.permissions

import android.content.DialogInterface
import android.util.Log
import androidx.fragment.app.Fragment
import com.telmetor.brainstem.ble.AppPermissions

class PermissionRequestListener(
    private val fragment: Fragment,
    private val strictMode: Boolean,
) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface, which: Int) {
        val requestCode = if (strictMode) 200 else 100
        val missingPermissions = ArrayList<String>()
        val context = fragment.requireContext()
        val hasPermission = AppPermissions.hasPermissions(context, missingPermissions, strictMode)

        // Nothing is requested when the check passes or returns no missing names, so an empty
        // array is never sent.
        if (!hasPermission && missingPermissions.isNotEmpty()) {
            Log.d("AppPermissions", "Requesting missing permissions")
            fragment.requestPermissions(missingPermissions.toTypedArray(), requestCode)
        }
    }
}
