package app.permissions

import android.content.DialogInterface

/**
 * The "Cancel" button of the permission, Bluetooth and external-link dialogs; every kind just
 * closes the dialog.
 */
class PermissionDialogClickListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
