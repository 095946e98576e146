package sk.cyvilia.vgsk_online

import android.os.Looper
import java.time.Duration
import androidx.fragment.app.Fragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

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
