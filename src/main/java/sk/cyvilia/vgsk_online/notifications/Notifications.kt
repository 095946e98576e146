/*
 * Builds and posts one local notification that opens MainActivity when tapped, using either a
 * Firebase message's title and body or plain strings. A caller gets an instance from
 * from(context), fills it with one of the with overloads and then calls send. The with overloads
 * only fill the shared builder, and send creates the channel on Android 8+ before posting. Because
 * send always posts under id 0, a new notification replaces one that is still shown.
 */
package sk.cyvilia.vgsk_online.notifications

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.RemoteMessage

import sk.cyvilia.vgsk_online.MainActivity
import sk.cyvilia.vgsk_online.R
import sk.cyvilia.vgsk_online.log

class Notifications private constructor(private val context: Context) {

    /**
     * Every with call reuses this one builder, so a second call overwrites the title, text and
     * intent before the next send.
     */
    private val notificationBuilder: NotificationCompat.Builder =
        NotificationCompat.Builder(context, DEFAULT_NOTIFICATION_CHANNEL_ID)
    private val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    private val notificationManager by lazy { context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }

    fun with(notification: RemoteMessage.Notification): Notifications {

        // A missing title or body becomes an empty string rather than causing a failure.
        return with(notification.title.orEmpty(), notification.body.orEmpty())
    }

    fun with(title: String, text: String): Notifications {

        val intent = Intent(context, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        // FLAG_ONE_SHOT lets the pending intent fire only once, so the first tap uses it up.
        var intentFlags = PendingIntent.FLAG_ONE_SHOT

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later, a PendingIntent must state whether it is mutable, and
            // getActivity rejects one that states neither.
            intentFlags = intentFlags or PendingIntent.FLAG_MUTABLE
        }

        val pendingIntent = PendingIntent.getActivity(context, 0, intent, intentFlags)
        val icon = BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher)

        notificationBuilder
            .setSmallIcon(R.drawable.ic_notification_message_24dp)
            .setLargeIcon(icon)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setSound(sound)
            .setContentIntent(pendingIntent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_PROMO)
        }

        return this
    }

    fun send() {

        // Channels exist only on Android 8+, where a notification posted to a channel that was
        // never created is not shown. Creating the channel again on every send is harmless,
        // because re-creating an existing id does not reset the settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultNotificationChannel()
        }

        val notification = notificationBuilder.build()
        notificationManager.notify(0, notification)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createDefaultNotificationChannel() {

        log(Log.DEBUG, TAG, "createDefaultNotificationChannel")

        // Create the NotificationChannel; only available on API 26+
        val name = "Notifications"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(DEFAULT_NOTIFICATION_CHANNEL_ID, name, importance)
            .apply {
                enableLights(true)
                lightColor = Color.RED
                enableVibration(true)
                vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            }

        // Register the channel with the system
        notificationManager.createNotificationChannel(channel)
    }

    companion object {

        private const val TAG = "Notifications"
        private const val DEFAULT_NOTIFICATION_CHANNEL_ID = "default"


        fun from(context: Context): Notifications = Notifications(context)
    }
}
