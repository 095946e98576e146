package sk.cyvilia.vgsk_online.service

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import androidx.preference.PreferenceManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import sk.cyvilia.vgsk_online.ApiStandIn
import sk.cyvilia.vgsk_online.MainActivity
import sk.cyvilia.vgsk_online.waitUntil

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PushTest {
    @get:Rule
    val api = ApiStandIn()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds and creates a new service on each call, so no instance carries state from one step to
     * the next.
     */
    private fun service() = Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get()

    @Test
    fun tokenIsRegisteredForTheUserIdAtStartOnNewTokenAndOnNewUserId() {
        // commit() writes synchronously, so both values are stored before polling begins. Storing
        // them is expected, alone, to trigger the first registration.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("pref_user_id", "user-17")
            .putString("pref_gcm_token", "token-1")
            .commit()
        waitUntil { api.server.subscriptions["user-17"] == "token-1" }

        // The app starts again with both stored
        api.server.subscriptions.clear()
        // Calling onCreate again stands for a restart. The map was cleared first so that the wait
        // sees a new registration, not the earlier one.
        app.onCreate()
        waitUntil { api.server.subscriptions["user-17"] == "token-1" }

        service().onNewToken("token-2")
        waitUntil { api.server.subscriptions["user-17"] == "token-2" }

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_access_code", "vgsk-5678").commit()
        waitUntil { api.server.subscriptions["user-42"] == "token-2" }
    }

    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage(Bundle().apply { data.forEach { (key, value) -> putString(key, value) } })

    private fun posted(): Notification {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // single() fails unless exactly one notification exists. In the test the second message
        // must therefore replace the first rather than add to it.
        val notification = notifications.single()
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        return notification
    }

    @Test
    fun messageWithNotificationShowsItAndDataMessageShowsItsText() {
        service().onMessageReceived(message(
            "from" to "123456789012", "google.message_id" to "m1",
            "gcm.n.e" to "1", "gcm.notification.title" to "Service due", "gcm.notification.body" to "VG-1001 needs a check"
        ))
        var notification = posted()
        assertEquals("Service due", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("VG-1001 needs a check", notification.extras.getString(Notification.EXTRA_TEXT))

        // A data-only message carries just a message field and is expected to show under the app's
        // own title.
        service().onMessageReceived(message("from" to "123456789012", "message" to "Price list updated"))
        notification = posted()
        assertEquals("VGSK Online", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Price list updated", notification.extras.getString(Notification.EXTRA_TEXT))
    }
}
