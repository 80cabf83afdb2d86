/*
 * Dialog button handler that opens the stored URL with an ACTION_VIEW intent, and shows a short
 * toast instead when no installed activity can handle it.
 */
package app.browser

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Toast

class OpenUrlClickListener(
    private val context: Context,
    private val url: String,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // NEW_TASK lets the start succeed even when the context is not an activity, such as an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No browser app found.", Toast.LENGTH_SHORT).show()
        }
    }
}
