/*
 * Logs the URI that launched this activity and shows it in a dialog; OK has no listener, so it
 * only closes the dialog.
 */
package sk.cyvilia.vgsk_online

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog

class UriHandlerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log(Log.DEBUG, TAG, "Handling Intent: data=${intent.data}")

        AlertDialog.Builder(this)
                .setTitle("URI handler")
                .setMessage(intent.dataString)
                .setPositiveButton(R.string.button_ok, null)
                .show()
    }
}
