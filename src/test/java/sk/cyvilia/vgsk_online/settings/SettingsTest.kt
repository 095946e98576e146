package sk.cyvilia.vgsk_online.settings

import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import sk.cyvilia.vgsk_online.ApiStandIn
import sk.cyvilia.vgsk_online.MainActivity
import sk.cyvilia.vgsk_online.R
import sk.cyvilia.vgsk_online.answerLatestDialog
import sk.cyvilia.vgsk_online.crashReport
import sk.cyvilia.vgsk_online.idleMainLooper
import sk.cyvilia.vgsk_online.launchMainActivity
import sk.cyvilia.vgsk_online.screen
import sk.cyvilia.vgsk_online.waitUntil

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SettingsTest {
    @get:Rule
    val api = ApiStandIn()

    private fun MainActivity.openSettingsTab(): SettingsFragment {
        findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!.selectedItemId = R.id.action_settings
        // The tab change only takes effect once the main looper runs the pending work, so it must
        // idle before screen is read. The cast fails if another screen is showing.
        idleMainLooper()
        return screen as SettingsFragment
    }

    private fun SettingsFragment.enter(key: String, text: String) {
        findPreference<Preference>(key)!!.performClick()
        answerLatestDialog(text)
    }

    @Test
    fun settingsShowTheirItemsAndAnAccessCodeIsVerifiedByTheApi() {
        val settings = launchMainActivity().openSettingsTab()
        val screen = settings.preferenceScreen
        assertEquals(
            listOf("pref_beep_on_scan", "pref_vibrate_on_scan", "pref_access_code", "pref_report_error"),
            (0 until screen.preferenceCount).map { screen.getPreference(it).key }
        )
        assertEquals(listOf(true, true, true), listOf(screen.getPreference(0) is SwitchPreferenceCompat, screen.getPreference(1) is SwitchPreferenceCompat, screen.getPreference(2) is EditTextPreference))
        val preferences = AppPreferences.from(RuntimeEnvironment.getApplication())

        settings.enter("pref_access_code", "vgsk-5678")
        waitUntil { preferences.userId != null }
        assertEquals("vgsk-5678", preferences.accessCode)
        assertEquals("user-42", preferences.userId)

        // An unknown code gets a 403, which is expected to clear the stored user id rather than
        // keep user-42.
        settings.enter("pref_access_code", "unknown")
        waitUntil { preferences.userId == null }
        assertNull(preferences.userId)
    }

    @Test
    fun reportedErrorGoesToCrashReportingWithItsMessage() {
        val settings = launchMainActivity().openSettingsTab()
        settings.enter("pref_report_error", "Scanner freezes")

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.help_report_error_thanks), ShadowToast.getTextOfLatestToast())
        // The report found by its message must show a java.lang.Exception whose only custom
        // attribute, message, holds the entered text.
        val report = crashReport("Error reported")
        assertEquals("java.lang.Exception", report["app"].asJsonObject["execution"].asJsonObject["exception"].asJsonObject["type"].asString)
        assertEquals("""[{"key":"message","value":"Scanner freezes"}]""", report["app"].asJsonObject["customAttributes"].toString())
    }
}
