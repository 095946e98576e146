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
        val mPendingIntentId = 1
        val mPendingIntent = PendingIntent.getActivity(
            context,
            mPendingIntentId,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        val mgr = ContextCompat.getSystemService(context, AlarmManager::class.java)
        mgr?.set(
            AlarmManager.RTC,
            System.currentTimeMillis() + afterMillis, mPendingIntent
        )
        exitProcess(0)
    }
}
