/*
 * Runnable that, when run, shows an alert with the stored title and message and a single OK button
 * whose null listener just dismisses it. Both kind branches build the same dialog.
 */
package app.dialogs

import android.app.Activity
import android.app.AlertDialog

class AlertMessageRunnable(
    private val context: Activity,
    private val title: String,
    private val message: String,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .show()
            }

            else -> {
                AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .show()
            }
        }
    }
}
