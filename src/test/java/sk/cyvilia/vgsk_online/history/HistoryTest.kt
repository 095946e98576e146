package sk.cyvilia.vgsk_online.history

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import sk.cyvilia.vgsk_online.ApiStandIn
import sk.cyvilia.vgsk_online.R
import sk.cyvilia.vgsk_online.content.WebViewFragment
import sk.cyvilia.vgsk_online.db.AppSQLiteHelper
import sk.cyvilia.vgsk_online.chooseRowAction
import sk.cyvilia.vgsk_online.historyRows
import sk.cyvilia.vgsk_online.historyRowsWithDetails
import sk.cyvilia.vgsk_online.launchMainActivity
import sk.cyvilia.vgsk_online.scanned
import sk.cyvilia.vgsk_online.screen
import sk.cyvilia.vgsk_online.storedCodes
import sk.cyvilia.vgsk_online.waitUntil

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1200dp")
class HistoryTest {
    @get:Rule
    val api = ApiStandIn()

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun listShowsOneRowPerCodeNewestFirstWithDetailsFromTheApi() {
        scanned("VG-1001", "2026-12-01 10:00:00")
        scanned("VG-1002", "2026-12-02 09:30:00")
        // VG-1001 is scanned twice; its two scans become one row carrying the later date.
        scanned("VG-1001", "2026-12-03 08:15:00")
        scanned("XX-0000", "2026-11-30 07:00:00")

        val activity = launchMainActivity()

        assertEquals(listOf("VG-1001", "VG-1002", "XX-0000"), activity.historyRows().map { it[0] })
        // The stored timestamp shows as two-digit day, short month, year, hours and minutes,
        // without seconds.
        assertEquals("03. dec 2026 08:15", activity.historyRows()[0][1])
        // Details arrive asynchronously, so historyRowsWithDetails waits until a device column is
        // filled; VG-1002 has no client and XX-0000 has nothing.
        assertEquals(
            listOf(
                listOf("VG-1001", "03. dec 2026 08:15", "Vaillant, Condensing boiler 24 kW", "Jana Kováčová\nBratislava, Hlavná 12"),
                listOf("VG-1002", "02. dec 2026 09:30", "Protherm, Gas boiler 18 kW", ""),
                listOf("XX-0000", "30. nov 2026 07:00", "", "")
            ),
            activity.historyRowsWithDetails()
        )
    }

    private fun handles(action: String, scheme: String) {
        val component = ComponentName("sk.example.handler", "sk.example.handler.$scheme")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(component, IntentFilter(action).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme(scheme)
            })
        }
    }

    @Test
    fun actionsShowOnlyWhatTheRowHasAndStartTheirIntents() {
        scanned("XX-0000", "2026-12-01 10:00:00")
        scanned("VG-1003", "2026-12-02 10:00:00")
        scanned("VG-1001", "2026-12-03 10:00:00")
        // The saved access code later appears as pwd in the device page URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_access_code", "vgsk-1234").commit()
        val activity = launchMainActivity()
        activity.historyRowsWithDetails()
        val all = setOf(R.id.action_open, R.id.action_address, R.id.action_dial, R.id.action_email, R.id.action_delete)

        // No app for geo: yet
        assertEquals(setOf(R.id.action_open, R.id.action_address, R.id.action_delete), activity.chooseRowAction(1, R.id.action_address))
        assertNull(shadowOf(activity).nextStartedActivity)
        val unsupported = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.intent_unsupported_message), unsupported.findViewById<TextView>(android.R.id.message)!!.text.toString())
        unsupported.dismiss()

        handles(Intent.ACTION_VIEW, "geo")
        handles(Intent.ACTION_VIEW, "tel")
        handles(Intent.ACTION_SENDTO, "mailto")
        // Row 0, VG-1001, has every detail, and with the three handlers registered all five
        // actions show.
        assertEquals(all, activity.chooseRowAction(0, R.id.action_address))
        // The address is percent-encoded as the geo query: commas, spaces and non-ASCII letters
        // become escapes of their UTF-8 bytes.
        assertEquals("geo://0,0?q=Bratislava%2C%20Hlavn%C3%A1%2012", shadowOf(activity).nextStartedActivity.dataString)
        activity.chooseRowAction(0, R.id.action_dial)
        assertEquals("+421900123456", shadowOf(activity).nextStartedActivity.data!!.schemeSpecificPart)
        activity.chooseRowAction(0, R.id.action_email)
        val email = shadowOf(activity).nextStartedActivity
        // The recipient travels in EXTRA_EMAIL, with the client's name in quotes, not in the
        // mailto: data.
        assertEquals("mailto:", email.dataString)
        assertEquals(listOf("\"Jana Kováčová\" <jana.kovacova@example.com>"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Vaillant, Condensing boiler 24 kW", email.getStringExtra(Intent.EXTRA_SUBJECT))

        // Row 2, XX-0000, has no details, so it offers only open and delete.
        assertEquals(setOf(R.id.action_open, R.id.action_delete), activity.chooseRowAction(2, R.id.action_delete))
        // The deletion lands asynchronously, so the shorter list is awaited.
        waitUntil { activity.historyRows().size == 2 }
        assertEquals(listOf("VG-1001", "VG-1003"), storedCodes())

        activity.chooseRowAction(1, R.id.action_open)
        // After the deletion, row 1 is still VG-1003.
        assertEquals("https://service.example?sn=VG-1003&pwd=vgsk-1234", (activity.screen as WebViewFragment).arguments!!.getString("url"))
    }

    @Test
    fun swipingARowDeletesItsCode() {
        scanned("VG-1002", "2026-12-01 10:00:00")
        scanned("VG-1001", "2026-12-02 10:00:00")
        scanned("VG-1001", "2026-12-03 10:00:00")
        val activity = launchMainActivity()
        val list = (activity.screen as HistoryFragment).view!!.findViewById<RecyclerView>(R.id.list)
        // Row 0 is VG-1001, whose two scans form one row.
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val y = row.top + row.height / 2f
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, time: Long) =
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + time, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 10f, 0)
        // Ten moves, each a tenth of the list's width and 10 ms apart, drag the row right across
        // the whole list.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, 10f + step * list.width / 10f, step * 10L)
        touch(MotionEvent.ACTION_UP, 10f + list.width, 110)
        waitUntil { activity.historyRows().size == 1 }

        assertEquals("VG-1002", activity.historyRows().single()[0])
        // Deleting a code removes each of its scans from the database, not only the row.
        assertEquals(listOf("VG-1002"), storedCodes())
    }

    @Test
    fun upgradeFromVersion1AddsDeviceDetailAndKeepsTheHistory() {
        // Builds the version 1 schema by hand: only the history table, with user version 1.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("HistoryDB").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, date DATE)")
            it.execSQL("INSERT INTO history (code, date) VALUES ('VG-1001', '2020-01-02 03:04:05')")
            it.version = 1
        }

        val db = AppSQLiteHelper(app)
        // The first use of the helper opens the file and upgrades it to version 2 before the
        // details are stored.
        db.upsertDeviceDetails(listOf(sk.cyvilia.vgsk_online.apiclient.model.DeviceInfo("VG-1001", "Boiler", "Vaillant", null)))

        val item = db.getAllScanHistoryItems().single()
        assertEquals("VG-1001", item.code)
        // The old scan is kept and now carries its device detail, with the third argument placed
        // before the second.
        assertEquals("Vaillant, Boiler", item.model)
        assertTrue(db.readableDatabase.use { it.version } == 2)
    }
}
