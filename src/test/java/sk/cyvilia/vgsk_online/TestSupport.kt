package sk.cyvilia.vgsk_online

import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.time.Duration
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.robolectric.RuntimeEnvironment
import sk.cyvilia.vgsk_online.db.AppSQLiteHelper
import sk.cyvilia.vgsk_online.history.HistoryFragment
import sk.cyvilia.vgsk_online.history.ScanHistoryItemActionsDialogFragment
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Runs the main looper, frames included, until the condition holds: answers of the API stand-in
 * arrive from other threads.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
}

fun launchMainActivity(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

val MainActivity.screen: Fragment get() = supportFragmentManager.findFragmentById(R.id.content)!!

/** Adds a scan of the code at the date to the app's history database */
fun scanned(code: String, date: String) = AppSQLiteHelper(RuntimeEnvironment.getApplication()).writableDatabase.use {
    it.execSQL("INSERT INTO history (code, date) VALUES (?, ?)", arrayOf(code, date))
}

/** The codes in the app's history database, as the History screen gets them */
fun storedCodes() = AppSQLiteHelper(RuntimeEnvironment.getApplication()).getAllScanHistoryItems().map { it.code }

/** Code, date, device and client of each row that the History screen lists */
fun MainActivity.historyRows(): List<List<String>> {
    val list = (screen as HistoryFragment).view!!.findViewById<RecyclerView>(R.id.list)
    return (0 until list.adapter!!.itemCount).map { position ->
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        listOf(R.id.code, R.id.date, R.id.device, R.id.client).map { row.findViewById<TextView>(it).text.toString() }
    }
}

fun MainActivity.historyRowsWithDetails(): List<List<String>> {
    waitUntil { historyRows().any { it[2].isNotEmpty() } }
    return historyRows()
}

/** Taps the History row and chooses the action in its sheet; returns the actions that the sheet showed */
fun MainActivity.chooseRowAction(position: Int, action: Int): Set<Int> {
    val list = (screen as HistoryFragment).view!!.findViewById<RecyclerView>(R.id.list)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idleMainLooper()
    val sheet = screen.childFragmentManager.fragments.filterIsInstance<ScanHistoryItemActionsDialogFragment>().single()
    val menu = sheet.view!!.findViewById<NavigationView>(R.id.navigationView).menu
    val shown = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }.toSet()
    menu.performIdentifierAction(action, 0)
    idleMainLooper()
    return shown
}

/** Types the text into the edit field of the dialog shown last and presses OK */
fun answerLatestDialog(text: String) {
    idleMainLooper()
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    dialog.findViewById<EditText>(android.R.id.edit)!!.setText(text)
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    idleMainLooper()
}

/**
 * The error with this message that Crashlytics recorded, read from the event files that it writes
 * on its background threads into the files of the app that first initialised Firebase in this JVM.
 */
fun crashReport(reason: String, timeoutMillis: Long = 10_000): JsonObject {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        File(FirebaseApp.getInstance().applicationContext.filesDir, ".crashlytics.v3").walk()
            .filter { it.isFile && it.name.startsWith("event") }
            .mapNotNull { runCatching { JsonParser.parseString(it.readText()).asJsonObject }.getOrNull() }
            .firstOrNull { it.exceptionReason == reason }
            ?.let { return it }
        check(System.currentTimeMillis() < end) { "No crash report '$reason'" }
        Thread.sleep(20)
    }
}

val JsonObject.exceptionReason: String?
    get() = getAsJsonObject("app")?.getAsJsonObject("execution")?.getAsJsonObject("exception")?.get("reason")?.asString
