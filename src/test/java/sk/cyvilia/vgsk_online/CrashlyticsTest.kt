/*
 * Logs eight messages through the app's log function, then reads what Crashlytics wrote to disk.
 * Errors with network, SSL, SQL or null-pointer exceptions, including one given only as a cause,
 * must appear as recorded events found by their message. The warning with a state exception must
 * not appear as an event. Every message must leave a breadcrumb in the userlog files.
 */
package sk.cyvilia.vgsk_online

import android.database.SQLException
import android.util.Log
import com.google.firebase.FirebaseApp
import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashlyticsTest {

    /** The breadcrumbs as Crashlytics keeps them, in the userlog files of its sessions */
    private fun breadcrumbs() = File(FirebaseApp.getInstance().applicationContext.filesDir, ".crashlytics.v3").walk()
        .filter { it.name == "userlog" }
        .joinToString { String(it.readBytes(), Charsets.ISO_8859_1) }

    @Test
    fun logLeavesBreadcrumbsAndRecordsNetworkSslSqlAndNullPointerErrorsAlsoAsCauses() {
        log(Log.WARN, "CrashlyticsTest", "state", IllegalStateException("state error"))
        // 42 is no Log level; its breadcrumb shows a blank where the level letter goes.
        log(42, "CrashlyticsTest", "odd priority")
        log(Log.ERROR, "CrashlyticsTest", "host", UnknownHostException("host error"))
        log(Log.ERROR, "CrashlyticsTest", "timeout", SocketTimeoutException("timeout error"))
        log(Log.ERROR, "CrashlyticsTest", "ssl", SSLException("ssl error"))
        log(Log.ERROR, "CrashlyticsTest", "sql", SQLException("sql error"))
        log(Log.ERROR, "CrashlyticsTest", "wrapped", RuntimeException("wrapped error", SSLException("cause")))
        log(Log.ERROR, "CrashlyticsTest", "last", NullPointerException("null error"))

        // Waits up to ten seconds for the last error logged, so the following lookups find the
        // earlier errors without long waits.
        crashReport("null error")
        for (reason in listOf("host error", "timeout error", "ssl error", "sql error", "wrapped error")) crashReport(reason)
        // Recorded in order: the state error would be there by now
        assertEquals(null, runCatching { crashReport("state error", timeoutMillis = 0) }.getOrNull())
        // Breadcrumbs reach the userlog on other threads, so the test waits for the final one.
        waitUntil { breadcrumbs().contains("E/CrashlyticsTest: last") }
        assertTrue(breadcrumbs().contains("W/CrashlyticsTest: state"))
        assertTrue(breadcrumbs().contains(" /CrashlyticsTest: odd priority"))
    }
}
