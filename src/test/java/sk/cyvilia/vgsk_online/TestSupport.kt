package sk.cyvilia.vgsk_online

import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.time.Duration
import android.widget.EditText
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
