/*
 * Hosts the bottom-navigation screens and swaps fragments when an item is picked or a code is
 * entered. onNavigationItemSelected maps the menu id to a new fragment and remembers the id so
 * reselection is ignored. It then hands the fragment to loadFragment, which sets the orientation
 * before delegating. onCodeEnter clears the remembered id, so tapping any item afterwards reloads
 * it, and pushes a web view for the code's address.
 */
package sk.cyvilia.vgsk_online

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import sk.cyvilia.vgsk_online.avice_mobile.AviceMobile
import sk.cyvilia.vgsk_online.content.OnCodeEnterListener
import sk.cyvilia.vgsk_online.content.WebViewFragment
import sk.cyvilia.vgsk_online.history.HistoryFragment
import sk.cyvilia.vgsk_online.scanner.ScanFragment
import sk.cyvilia.vgsk_online.settings.SettingsFragment

class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener, OnCodeEnterListener {

    private lateinit var bottomNavigationView: BottomNavigationView
    /**
     * Zero means no menu item is marked as loaded.
     */
    private var bottomNavigationViewSelectedItemId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        bottomNavigationView = findViewById(R.id.bottomNavigationView)
        bottomNavigationView.setOnNavigationItemSelectedListener(this)

        // Falls back to the first menu item if the selected id matches no item.
        val menuItem = bottomNavigationView.selectedItemId.let { bottomNavigationView.menu.findItem(it) }
                ?: bottomNavigationView.menu.getItem(0)
        // Loads only on a fresh start, because after recreation the fragment manager restores what
        // was shown.
        if (savedInstanceState == null) onNavigationItemSelected(menuItem)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        log(Log.DEBUG, TAG, "onNavigationItemSelected: item=(title=${item.title})")

        //if selected menu item was already selected, ignore
        if (bottomNavigationViewSelectedItemId == item.itemId) return true

        val fragment = when (item.itemId) {
            R.id.action_history -> HistoryFragment()
            R.id.action_scan -> ScanFragment()
            R.id.action_settings -> SettingsFragment()
            else -> throw IllegalArgumentException("Unknown menu id - ${item.itemId}")
        }

        bottomNavigationViewSelectedItemId = item.itemId

        loadFragment(fragment)
        return true
    }

    override fun onBackPressed() {
        // Keeps the last back-stack entry, so from there back falls to the default handling.
        if (supportFragmentManager.backStackEntryCount > 1) supportFragmentManager.popBackStack()
        else super.onBackPressed()
    }

    override fun loadFragment(fragment: Fragment, push: Boolean) {
        // Only the scanner follows the sensor; every other screen stays in portrait.
        requestedOrientation =
                if (fragment is ScanFragment) ActivityInfo.SCREEN_ORIENTATION_SENSOR
                else ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT

        super.loadFragment(fragment, push)
    }

    override fun onCodeEnter(code: String) {
        log(Log.DEBUG, TAG, "onCodeEnter: code=$code")
        bottomNavigationViewSelectedItemId = 0

        val url = AviceMobile.getAddress(this, code).toString()
        loadFragment(WebViewFragment.newInstance(url), true)
    }
}
