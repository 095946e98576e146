package sk.cyvilia.vgsk_online

import android.content.pm.ActivityInfo
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import sk.cyvilia.vgsk_online.history.HistoryFragment
import sk.cyvilia.vgsk_online.scanner.ScanFragment
import sk.cyvilia.vgsk_online.settings.SettingsFragment

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MainActivityTest {
    @get:Rule
    val api = ApiStandIn()

    @Test
    fun startShowsHistoryAndTabsSwapScreens() {
        val activity = launchMainActivity()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)

        assertEquals(listOf("History", "Scan", "Settings"), (0 until navigation.menu.size()).map { navigation.menu.getItem(it).title.toString() })
        assertTrue(activity.screen is HistoryFragment)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, activity.requestedOrientation)

        navigation.selectedItemId = R.id.action_scan
        // Idling lets the fragment change run before the screen is read.
        idleMainLooper()
        assertTrue(activity.screen is ScanFragment)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)

        navigation.selectedItemId = R.id.action_settings
        idleMainLooper()
        val settings = activity.screen
        assertTrue(settings is SettingsFragment)
        // Selecting the tab already shown must not replace the settings fragment with a new one.
        activity.onNavigationItemSelected(navigation.menu.findItem(R.id.action_settings))
        idleMainLooper()
        assertSame(settings, activity.screen)
    }
}
