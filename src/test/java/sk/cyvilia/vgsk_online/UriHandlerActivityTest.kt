/*
 * Checks that a browsable vgsk: link resolves to UriHandlerActivity through the manifest. It also
 * checks that the activity shows the full URI in a dialog and that OK closes it.
 */
package sk.cyvilia.vgsk_online

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UriHandlerActivityTest {

    @Test
    fun linkOpensTheHandlerThatShowsTheUriUntilOk() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("vgsk://device?sn=VG-1001")).addCategory(Intent.CATEGORY_BROWSABLE)
        // Resolution goes by the manifest's intent filters, as a link opened from a browser would
        // be matched.
        val handler = RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(UriHandlerActivity::class.java.name, handler.name)

        // setup runs the activity up to resumed, by which time the dialog is showing.
        Robolectric.buildActivity(UriHandlerActivity::class.java, link).setup()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("vgsk://device?sn=VG-1001", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMainLooper()
        assertFalse(dialog.isShowing)
    }
}
