/*
 * Opens a History row in the web view and checks the URL it loads. It then checks which links
 * leave the app (phone numbers and map searches) and which stay. Last, Back must first walk the
 * page history and then return to an unchanged History list.
 */
package sk.cyvilia.vgsk_online.content

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import sk.cyvilia.vgsk_online.ApiStandIn
import sk.cyvilia.vgsk_online.R
import sk.cyvilia.vgsk_online.chooseRowAction
import sk.cyvilia.vgsk_online.history.HistoryFragment
import sk.cyvilia.vgsk_online.historyRows
import sk.cyvilia.vgsk_online.historyRowsWithDetails
import sk.cyvilia.vgsk_online.idleMainLooper
import sk.cyvilia.vgsk_online.launchMainActivity
import sk.cyvilia.vgsk_online.scanned
import sk.cyvilia.vgsk_online.screen

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class WebViewFragmentTest {
    @get:Rule
    val api = ApiStandIn()

    @Test
    fun loadsThePageOpensPhoneAndMapLinksOutsideAndBackWalksTheHistory() {
        // VG-1001 has the later date, so it becomes row 0.
        scanned("VG-1003", "2026-12-02 10:00:00")
        scanned("VG-1001", "2026-12-03 10:00:00")
        val activity = launchMainActivity()
        val rows = activity.historyRowsWithDetails()
        activity.chooseRowAction(0, R.id.action_open)
        val webView = activity.screen.view as WebView
        val page = shadowOf(webView)
        // No access code is saved in this test, so pwd carries the text null.
        assertEquals("https://service.example?sn=VG-1001&pwd=null", page.lastLoadedUrl)

        val client = page.webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+421900123456"))
        assertEquals("tel:+421900123456", shadowOf(activity.application).nextStartedActivity.dataString)
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://maps.google.com/?q=Bratislava"))
        assertEquals("https://maps.google.com/?q=Bratislava", shadowOf(activity.application).nextStartedActivity.dataString)
        // A maps.google.com address without a query stays in the web view, as does the service's
        // own page.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://maps.google.com/maps/place"))
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://service.example/next"))
        // Neither of the kept links started an activity.
        assertNull(shadowOf(activity.application).nextStartedActivity)

        // With page history, Back calls goBack and the web fragment stays.
        page.setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        idleMainLooper()
        assertEquals(1, page.goBackInvocations)
        assertTrue(activity.screen is WebViewFragment)

        // Without page history, Back pops the fragment and History shows the same rows as before.
        page.setCanGoBack(false)
        activity.onBackPressed()
        idleMainLooper()
        assertTrue(activity.screen is HistoryFragment)
        assertEquals(rows, activity.historyRows())
    }
}
