/*
 * Receives Firebase Cloud Messaging callbacks, storing each new registration token through
 * AppPreferences and turning incoming messages into local notifications. A message with a
 * notification payload is shown from that payload. Otherwise the "message" entry of its data map
 * is shown under the app name. A message with neither produces nothing.
 */
package sk.cyvilia.vgsk_online.service

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import sk.cyvilia.vgsk_online.R
import sk.cyvilia.vgsk_online.log
import sk.cyvilia.vgsk_online.notifications.Notifications
import sk.cyvilia.vgsk_online.settings.AppPreferences

class AppFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "AppFirebaseMessagingService"
    }

    /**
     * Runs when the messaging service issues a new token; persisting it means later reads of
     * gcmToken return this value.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        log(Log.INFO, TAG, "onNewToken")
        saveToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        log(
            Log.DEBUG,
            TAG,
            "onMessageReceived: remoteMessage.from='${remoteMessage.from}', remoteMessage.messageId='${remoteMessage.messageId}'"
        )

        val messageNotification = remoteMessage.notification
        // Yields null when the data map has no "message" key, which is the case where nothing is
        // shown.
        val messageData = remoteMessage.data["message"]
        // The notification payload takes precedence: a message carrying both a payload and a
        // "message" data entry shows only the payload.
        if (messageNotification != null) {
            log(Log.DEBUG, TAG, "onMessageReceived: remoteMessage.notification.body=${messageNotification.body}")
            sendNotification(messageNotification)
        } else if (messageData != null) {
            log(Log.DEBUG, TAG, "onMessageReceived: remoteMessage.data.message=${messageData}")
            sendNotification(messageData)
        }
    }

    private fun saveToken(token: String) {
        val preferences = AppPreferences.from(this)
        preferences.gcmToken = token
    }

    private fun sendNotification(messageNotification: RemoteMessage.Notification) {
        Notifications.from(baseContext)
            .with(messageNotification)
            .send()
    }

    /**
     * A data-only message has no title of its own, so the app name is passed alongside the text.
     */
    private fun sendNotification(messageData: String) {
        Notifications.from(baseContext)
            .with(baseContext.getString(R.string.app_name), messageData)
            .send()
    }

}
