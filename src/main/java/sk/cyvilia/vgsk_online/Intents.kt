/*
 * Builds implicit intents to search a map, show a dial number or draft an email; private helpers
 * build the geo and tel URIs.
 */
package sk.cyvilia.vgsk_online

import android.content.Intent
import android.net.Uri

object Intents {

    fun displayAddress(address: String) = Intent(Intent.ACTION_VIEW, geoUri(address))

    fun showPhoneNumber(phoneNumber: String) = Intent(Intent.ACTION_VIEW, telUri(phoneNumber))

    /**
     * The bare mailto: data limits matches to email apps, and the recipient goes in EXTRA_EMAIL as
     * an array.
     */
    fun sendEmail(address: String, subject: String?, text: String?) = Intent(Intent.ACTION_SENDTO)
            .setData(Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)

    /**
     * Produces geo:0,0?q=<encoded query>, which asks map apps to search for the text.
     */
    private fun geoUri(query: String): Uri = Uri.Builder()
            .scheme("geo")
            .encodedAuthority("0,0")
            .appendQueryParameter("q", query)
            .build()

    //Builds a "tel:" uri instead of "tel://"
    private fun telUri(phoneNumber: String): Uri = Uri.parse(Uri.Builder()
            .scheme("tel")
            .authority(phoneNumber)
            .build().toString().replace("://", ":"))
}
