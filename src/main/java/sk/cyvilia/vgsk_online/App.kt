/*
 * Application class that, at startup, initialises Firebase and crash reporting first and then
 * builds the API client and the push notification helper from it. vgskOnlineClient can be read
 * from outside but only set here, and using it before onCreate finishes throws for an
 * uninitialised lateinit.
 */
package sk.cyvilia.vgsk_online

import androidx.multidex.MultiDexApplication
import com.google.firebase.FirebaseApp
import sk.cyvilia.vgsk_online.apiclient.VgskOnlineClient
import sk.cyvilia.vgsk_online.apiclient.VgskOnlineClientFactory
import sk.cyvilia.vgsk_online.notifications.PushNotifications
import sk.cyvilia.vgsk_online.settings.AppPreferences

class App : MultiDexApplication() {

    lateinit var vgskOnlineClient: VgskOnlineClient
        private set
    private lateinit var pushNotifications: PushNotifications

    override fun onCreate() {
        super.onCreate()

        initCrashlytics()
        // The endpoint comes from the vgsk.api.endpoint system property, with the literal URL used
        // when that property is unset.
        vgskOnlineClient = VgskOnlineClientFactory.create(
            System.getProperty("vgsk.api.endpoint", "https://api.example/"),
            false
        )
        pushNotifications = PushNotifications(AppPreferences.from(this), vgskOnlineClient)
    }

    private fun initCrashlytics() {
        // Firebase is initialised before any crash reporting setting is changed.
        FirebaseApp.initializeApp(this)
        WRITE_TO_LOGCAT = false
        crashlytics.setCrashlyticsCollectionEnabled(true)

    }

}
