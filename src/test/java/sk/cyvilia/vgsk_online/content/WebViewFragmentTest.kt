package sk.cyvilia.vgsk_online.content

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sk.cyvilia.vgsk_online.history.HistoryFragment
import sk.cyvilia.vgsk_online.idleMainLooper
import sk.cyvilia.vgsk_online.launchMainActivity
import sk.cyvilia.vgsk_online.screen

@RunWith(RobolectricTestRunner::class)
class WebViewFragmentTest {

    @Test
    fun loadsThePageOpensPhoneAndMapLinksOutsideAndBackWalksTheHistory() {
        val activity = launchMainActivity()
        activity.onCodeEnter("VG-1001")
        idleMainLooper()
        val webView = activity.screen.view as WebView
        val page = shadowOf(webView)
        assertEquals("https://service.example?sn=VG-1001&pwd=null", page.lastLoadedUrl)

        val client = page.webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+421900123456"))
        assertEquals("tel:+421900123456", shadowOf(activity.application).nextStartedActivity.dataString)
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://maps.google.com/?q=Bratislava"))
        assertEquals("https://maps.google.com/?q=Bratislava", shadowOf(activity.application).nextStartedActivity.dataString)
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://maps.google.com/maps/place"))
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://service.example/next"))
        assertNull(shadowOf(activity.application).nextStartedActivity)

        page.setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        idleMainLooper()
        assertEquals(1, page.goBackInvocations)
        assertTrue(activity.screen is WebViewFragment)

        page.setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        idleMainLooper()
        assertTrue(activity.screen is HistoryFragment)
    }
}
