/*
 * Builds the service address for a code: the fixed base URI with the code as the "sn" query
 * parameter and the stored access code from AppPreferences as "pwd".
 */
package sk.cyvilia.vgsk_online.avice_mobile

import android.content.Context
import android.net.Uri
import sk.cyvilia.vgsk_online.settings.AppPreferences

object AviceMobile {
    private val BASE_URI: Uri = Uri.parse("https://service.example")

    fun getAddress(context: Context, code: String): Uri {
        return BASE_URI.buildUpon()
            .appendQueryParameter("sn", code)
            .appendQueryParameter("pwd", AppPreferences.from(context).accessCode)
            .build()
    }
}
