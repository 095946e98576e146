/*
 * Keeps the server-side push registration in step with the stored access code, user id and
 * Firebase messaging token. Building an instance installs a preference-change listener and then
 * starts three steps: fetch a user id if none is stored, refresh the token, and register the
 * current id and token pair. A change to the access code leads to a new user id through verify,
 * and a change to the user id or the token leads to a new register call. All network and Firebase
 * work runs asynchronously, and its results come back through callbacks that write into
 * AppPreferences.
 */
package sk.cyvilia.vgsk_online.notifications

import android.util.Log

import com.google.firebase.messaging.FirebaseMessaging

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import sk.cyvilia.vgsk_online.crashlytics
import sk.cyvilia.vgsk_online.log
import sk.cyvilia.vgsk_online.apiclient.VgskOnlineClient
import sk.cyvilia.vgsk_online.apiclient.model.RegisterRequest
import sk.cyvilia.vgsk_online.apiclient.model.RegisterResponse
import sk.cyvilia.vgsk_online.apiclient.model.VerifyResponse
import sk.cyvilia.vgsk_online.settings.AppPreferences
import sk.cyvilia.vgsk_online.settings.AppPreferences.OnAppPreferenceChangedListenerAdapter

/**
 * PUSH notification helper.
 */
class PushNotifications {

    private val appPreferences: AppPreferences
    private val client: VgskOnlineClient

    constructor(appPreferences: AppPreferences, client: VgskOnlineClient) {
        this.appPreferences = appPreferences
        this.client = client

        // This is assigned before any fetch starts, so the handlers are in place when the
        // asynchronous results are written. It replaces any listener set earlier on the same
        // AppPreferences.
        appPreferences.changedListener = object : OnAppPreferenceChangedListenerAdapter() {
            override fun onAccessCodeChanged() {

                // Update our user Id based on access code change
                fetchUserId()
            }

            override fun onUserIdChanged() {

                // Update GCM token associated with our user Id
                registerForPushNotifications()
            }

            override fun onGcmTokenChanged() {

                // Update GCM token associated with our user Id
                registerForPushNotifications()
            }
        }

        // A null, empty or whitespace-only id starts a fetch; fetchUserId then returns early when
        // no access code is stored.
        if (appPreferences.userId.isNullOrBlank()) {
            // Fetch user Id from server if necessary
            fetchUserId()
        }

        // Always refresh token when application is run
        fetchToken()

        // Try to update our Push ID whenever the app is run
        registerForPushNotifications()
    }

    private fun fetchToken() {

        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {

                    log(Log.DEBUG, TAG, "instanceId.onComplete succeeded")

                    // A successful task with a null result leaves the stored token unchanged.
                    task.result?.let {
                        // Store our GCM token so we can access it later
                        appPreferences.gcmToken = it
                    }

                } else {
                    log(Log.WARN, TAG, "instanceId.onComplete failed", task.exception)
                }
            }
    }

    private fun fetchUserId() {

        val accessCode = appPreferences.accessCode.orEmpty()
        if (accessCode.isBlank()) {
            return
        }

        log(Log.DEBUG, TAG, "Verifying access code")

        client.verify(accessCode)
            .enqueue(
                object : Callback<VerifyResponse> {

                    override fun onResponse(call: Call<VerifyResponse>, response: Response<VerifyResponse>) {

                        log(Log.DEBUG, TAG, "VgskOnlineClient.verify - onResponse: response=${response}")

                        val resp = response.body()
                        // Any non-2xx reply or missing body goes to the branch below. For example,
                        // a 500 reply has no parsed body, so resp is null and the id is cleared. A
                        // network error goes to onFailure instead and keeps the old id. A 2xx body
                        // with an empty id is stored as it is.
                        if (response.isSuccessful && resp != null) {
                            appPreferences.userId = resp.id

                        } else if (response.code() == 403 || resp?.id.isNullOrEmpty()) {
                            // Clear user Id
                            appPreferences.userId = null
                        }
                    }

                    override fun onFailure(call: Call<VerifyResponse>, error: Throwable) {

                        log(Log.ERROR, TAG, "VgskOnlineClient.verify - onFailure: error=${error}")
                    }
                }
            )
    }

    private fun registerForPushNotifications() {

        // Set this id to Crashlytics log
        crashlytics.setUserId(appPreferences.userId.orEmpty())

        // Registration runs only when both values are present and not blank; otherwise nothing is
        // sent. The listener calls this method again on a later change to the id or the token.
        appPreferences.userId?.let { id ->

            appPreferences.gcmToken?.let { token ->
                if (id.isNotBlank() && token.isNotBlank()) {

                    log(Log.DEBUG, TAG, "registerForPushNotifications - id='${id}', token='${token}'")

                    val request = RegisterRequest(id, token)
                    client.register(request)
                        .enqueue(
                            object : Callback<RegisterResponse> {

                                override fun onResponse(call: Call<RegisterResponse>, response: Response<RegisterResponse>) {

                                    log(Log.DEBUG, TAG, "VgskOnlineClient.register - onResponse: response=${response}")
                                }

                                override fun onFailure(call: Call<RegisterResponse>, error: Throwable) {

                                    log(Log.ERROR, TAG, "VgskOnlineClient.register - onFailure: error=${error}")
                                }
                            }
                        )
                }
            }
        }
    }

    companion object {

        private const val TAG = "PushNotifications"
    }
}
