/*
 * Chooses which runtime permissions the app needs on the running Android version, checks them, and
 * shows dialogs that lead the user to grant them. Both arrays are fixed when the object is first
 * loaded: Bluetooth scan and connect from Android 12, the legacy Bluetooth pair plus fine location
 * before that, and notification posting only from Android 13. hasPermissions walks one of the
 * arrays, and hasPermissionsWithDefault picks which one from a flag. The two dialog methods show a
 * dark alert whose positive button is wired to SettingsShortcutListener or
 * PermissionRequestListener.
 */
package com.telmetor.brainstem.ble

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.telmetor.brainstem.R
import com.telmetor.brainstem.screens.common.devicefragment.DeviceFragment
import app.permissions.PermissionDialogClickListener
import app.permissions.PermissionRequestListener
import app.permissions.SettingsShortcutListener

/**
 * Permissions depend on OS version.
 */
object AppPermissions {
    /**
     * Bluetooth permissions needed on this OS version
     */
    val bluetoothPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        )
    } else {
        arrayOf(
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }
    val notificationPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(Manifest.permission.POST_NOTIFICATIONS)
    } else {
        // Below Android 13 the array is empty, so a notification check passes with nothing to
        // request.
        arrayOf()
    }

    /**
     * True if the app has all permissions granted, otherwise, it fills the array "permissions" which permissions
     * are missing, so that it can be displayed and requested
     */
    fun hasPermissions(context: Context, permissions: MutableList<String>?, showNotifications: Boolean): Boolean {
        // showNotifications selects exactly one array; Bluetooth and notification permissions are
        // never checked in the same call.
        val permissionsToCheck = when (showNotifications) {
            true -> notificationPermissions
            false -> bluetoothPermissions
        }
        var haveAllPermissions = true

        // Checking continues after a miss, so permissions collects every missing entry in array
        // order; with a null list only the Boolean is produced.
        permissionsToCheck.forEach { permission ->
            val result = ContextCompat.checkSelfPermission(context, permission)
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissions?.add(permission)
                haveAllPermissions = false
            }
        }
        return haveAllPermissions
    }

    /**
     * Default will be bluetooth permissions unless explicit notification permissions requested
     */
    fun hasPermissionsWithDefault(flags: Int, context: Context, showNotifications: Boolean) : Boolean {
        // The bit with value 4 forces the Bluetooth check whatever showNotifications says; e.g.
        // flags 5 checks Bluetooth, while flags 3 follows showNotifications.
        if (flags and 4 != 0) {
            // flags can override this
            return hasPermissions(context, null, false)
        }
        return hasPermissions(context, null, showNotifications)
    }

    /**
     * The set of bluetooth-specific or notification-specific permissions are missing.
     * Offers a button that leads directly to the settings.
     */
    fun showPermissionDialog(fragment: DeviceFragment, showNotifications: Boolean) {
        // requireActivity throws if the fragment is not attached, so this must be called while it
        // is attached.
        AlertDialog.Builder(fragment.requireActivity(), AlertDialog.THEME_HOLO_DARK)
            .setNegativeButton("Cancel", PermissionDialogClickListener(1))
            .setPositiveButton("Open Settings",
                SettingsShortcutListener(fragment, 1))
            .setTitle("Permission Needed")
            .setMessage(
                when (showNotifications) {
                    true -> fragment.getString(R.string.permission_dialog_message_notification)
                    false -> fragment.getString(R.string.permission_dialog_message_bluetooth)
                }
            )
            .create()
            .show()
    }
    fun showFeaturesDialog(fr: Fragment, showNotifications: Boolean) {
        val desc : String
        // The title numbers the Bluetooth request as step 1/2 and the notification request as step
        // 2/2.
        if (showNotifications) {
            desc= "2/2"
        } else {
            desc= "1/2"
        }
        val title = "Permission Required $desc"
        AlertDialog.Builder(fr.requireActivity(), AlertDialog.THEME_HOLO_DARK)
            .setNegativeButton("Cancel", PermissionDialogClickListener(2))
            .setPositiveButton("Open Features Dialog", PermissionRequestListener(fr, showNotifications))
            .setTitle( title)
            .setMessage(
                when (showNotifications) {
                    true -> fr.getString(R.string.features_dialog_message_notification)
                    false -> fr.getString(R.string.features_dialog_message_bluetooth)
                }
            )
            .create()
            .show()
    }
}
