package sk.cyvilia.vgsk_online

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app with Robolectric as the Android host (README: `mvn -q exec:exec@start`): App from
 * the manifest, MainActivity launched and resumed, then a screenshot of the screen shown. Not a
 * test: Robolectric's runner is only how the host is started.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val activity = launchMainActivity()
        idleMainLooper()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(outputDir, "start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.screen::class.java.simpleName}; screenshot: ${file.absolutePath}")
    }
}

private var outputDir = "target"

fun main(args: Array<String>) {
    outputDir = args.firstOrNull() ?: outputDir
    Thread.setDefaultUncaughtExceptionHandler { _, error -> error.printStackTrace() }
    val result = JUnitCore.runClasses(Start::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
