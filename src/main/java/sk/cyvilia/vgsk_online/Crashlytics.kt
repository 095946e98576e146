/*
 * Sends app log messages to Crashlytics as breadcrumbs and, when WRITE_TO_LOGCAT is set, to
 * Logcat, and records chosen exceptions as non-fatal reports. log adds a one-letter priority
 * prefix, always writes the breadcrumb, and records the throwable only when shouldReportError
 * accepts it.
 */
package sk.cyvilia.vgsk_online

import android.database.SQLException
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

//Enable printing to Logcat
var WRITE_TO_LOGCAT = true

/**
 * Looks up the Crashlytics instance again on each access.
 */
val crashlytics: FirebaseCrashlytics get() = FirebaseCrashlytics.getInstance()

fun log(priority: Int, tag: String, message: String, error: Throwable? = null) {
    // An unknown priority gives an empty prefix, so the breadcrumb reads "/tag: message".
    val priorityString = when (priority) {
        Log.VERBOSE -> "V"
        Log.DEBUG -> "D"
        Log.INFO -> "I"
        Log.WARN -> "W"
        Log.ERROR -> "E"
        Log.ASSERT -> "A"
        else -> ""
    }
    crashlytics.log("$priorityString/$tag: $message")

    if (error != null && shouldReportError(error))
        crashlytics.recordException(error)

    if (WRITE_TO_LOGCAT) {
        if (error != null) {
            when (priority) {
                Log.VERBOSE -> Log.v(tag, message, error)
                Log.DEBUG -> Log.d(tag, message, error)
                Log.INFO -> Log.i(tag, message, error)
                Log.WARN -> Log.w(tag, message, error)
                Log.ERROR -> Log.e(tag, message, error)
            }
        } else {
            // With no throwable, the raw priority is passed straight through to Logcat.
            Log.println(priority, tag, message)
        }
    }
}

/**
 * Walks the cause chain, so a RuntimeException wrapping an UnknownHostException is still reported.
 */
private fun shouldReportError(error: Throwable): Boolean =
        error is NullPointerException
                || error is UnknownHostException
                || error is SocketTimeoutException
                || error is SSLException
                || error is SQLException
                || error.cause?.let { shouldReportError(it) } ?: false
