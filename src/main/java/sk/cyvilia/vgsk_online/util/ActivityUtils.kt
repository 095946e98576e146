/*
 * Starts an activity only when some installed app can handle the intent; otherwise it shows a
 * dismissible unsupported-intent dialog.
 */
package sk.cyvilia.vgsk_online.util

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import sk.cyvilia.vgsk_online.R

fun Activity.tryStartActivity(intent: Intent) {
    // A null result means no app can handle the intent, so it is never started.
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
    } else {
        AlertDialog.Builder(this)
            .setMessage(R.string.intent_unsupported_message)
            .setCancelable(true)
            .setPositiveButton(R.string.button_ok, null)
            .show()
    }
}
