/*
 * Wraps the default SharedPreferences with typed properties for the scan feedback flags, access
 * code, user id and messaging token. It also turns raw key changes into calls on one optional
 * listener. Each from call builds a new instance that registers itself with the shared store on
 * construction. A change to any mapped key, made through this instance, another instance or the
 * settings screen, therefore reaches the changedListener currently set on this instance.
 */
package sk.cyvilia.vgsk_online.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

class AppPreferences private constructor(
    private val sharedPreferences: SharedPreferences
) : SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        const val KEY_PREF_BEEP_ON_SCAN = "pref_beep_on_scan"
        const val KEY_PREF_VIBRATE_ON_SCAN = "pref_vibrate_on_scan"
        /**
         * SettingsFragment looks this key up in its preference screen. If the screen has no entry
         * with this key, the lookup yields null and no change listener is attached there.
         */
        const val KEY_PREF_ACCESS_CODE = "pref_access_code"
        const val KEY_PREF_USER_ID = "pref_user_id"
        const val KEY_PREF_GCM_TOKEN = "pref_gcm_token"

        /**
         * Returns a fresh instance on every call rather than a shared one, so a listener set on
         * one instance is not seen by others.
         */
        fun from(context: Context): AppPreferences = AppPreferences(
            PreferenceManager.getDefaultSharedPreferences(context)
        )
    }

    /**
     * Registration happens at construction, and changedListener is read only when a change
     * arrives. A listener assigned later still receives every subsequent change.
     */
    init {
        sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    var changedListener: OnAppPreferenceChangedListener? = null

    /**
     * Both scan flags read as false until the user turns them on.
     */
    val beepOnScan: Boolean
        get() = sharedPreferences.getBoolean(KEY_PREF_BEEP_ON_SCAN, false)

    val vibrateOnScan: Boolean
        get() = sharedPreferences.getBoolean(KEY_PREF_VIBRATE_ON_SCAN, false)

    /**
     * Has no setter here; the value is written by the preference screen and stays null until then.
     */
    val accessCode: String?
        get() = sharedPreferences.getString(KEY_PREF_ACCESS_CODE, null)

    var userId: String?
        get() = sharedPreferences.getString(KEY_PREF_USER_ID, null)
        set(value) {
            // apply() updates the in-memory values at once and writes to disk in the background.
            // Passing null removes the entry, so the getter returns null again.
            sharedPreferences.edit()
                .putString(KEY_PREF_USER_ID, value)
                .apply()
        }

    var gcmToken: String?
        get() = sharedPreferences.getString(KEY_PREF_GCM_TOKEN, null)
        set(value) {
            sharedPreferences.edit()
                .putString(KEY_PREF_GCM_TOKEN, value)
                .apply()
        }

    /**
     * Maps a changed key to its callback. Keys not listed, such as the report entry used by
     * SettingsFragment, are ignored, and nothing happens while changedListener is null.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        changedListener?.let {
            when (key) {
                KEY_PREF_ACCESS_CODE -> it.onAccessCodeChanged()
                KEY_PREF_USER_ID -> it.onUserIdChanged()
                KEY_PREF_GCM_TOKEN -> it.onGcmTokenChanged()
                KEY_PREF_BEEP_ON_SCAN -> it.onBeepOnScanChanged()
                KEY_PREF_VIBRATE_ON_SCAN -> it.onVibrateOnScanChanged()
            }
        }
    }

    interface OnAppPreferenceChangedListener {
        fun onUserIdChanged()
        fun onAccessCodeChanged()
        fun onGcmTokenChanged()
        fun onBeepOnScanChanged()
        fun onVibrateOnScanChanged()
    }

    /**
     * Supplies no-op bodies for every callback, so a subclass overrides only the changes it cares
     * about.
     */
    open class OnAppPreferenceChangedListenerAdapter : OnAppPreferenceChangedListener {
        override fun onUserIdChanged() {
            // override me
        }

        override fun onAccessCodeChanged() {
            // override me
        }

        override fun onGcmTokenChanged() {
            // override me
        }

        override fun onBeepOnScanChanged() {
            // override me
        }

        override fun onVibrateOnScanChanged() {
            // override me
        }
    }

}
