/*
 * Gives short user feedback: a default notification sound or a 250 millisecond vibration. Each
 * method returns without doing anything when the sound or vibrator is missing.
 */
package sk.cyvilia.vgsk_online.util

import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.content.ContextCompat

object Feedback {
    fun beep(context: Context) {
        val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Returns silently if there is no default notification URI or no ringtone for it.
        val ringtone = notification?.let { RingtoneManager.getRingtone(context, it) } ?: return
        // Playback errors are printed rather than thrown to the caller.
        try {
            ringtone.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun vibrate(context: Context) {
        val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java) ?: return
        // Vibrate for 250 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // VibrationEffect exists only from API 26; older devices use the deprecated duration
            // overload below.
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    250,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(250)
        }
    }
}
