package sk.cyvilia.vgsk_online

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Crashlytics' uncaught-exception handler ends the JVM when no default handler was set before it;
 * one that only prints is set before each test.
 */
class KeepJvmAliveListener : RunListener() {
    override fun testStarted(description: Description) {
        Thread.setDefaultUncaughtExceptionHandler { _, error -> error.printStackTrace() }
    }
}
