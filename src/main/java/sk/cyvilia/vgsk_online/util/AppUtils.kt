/*
 * Restarts the app by scheduling an alarm that will launch MainActivity shortly afterwards, then
 * ending the current process.
 */
package sk.cyvilia.vgsk_online.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import sk.cyvilia.vgsk_online.MainActivity
import kotlin.system.exitProcess

object AppUtils {
    fun restartApp(context: Context, afterMillis: Int = 100) {
        val intent = Intent(context, MainActivity::class.java)
        val pendingIntentId = 1
        // With a fixed request code and FLAG_CANCEL_CURRENT, any earlier restart pending intent is
        // replaced.
        val pendingIntent = PendingIntent.getActivity(
            context,
            pendingIntentId,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        val alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java)
        // If no AlarmManager is available, nothing is scheduled, but the process still exits.
        alarmManager?.set(
            AlarmManager.RTC,
            System.currentTimeMillis() + afterMillis, pendingIntent
        )
        exitProcess(0)
    }
}
