/*
 * Builds the Retrofit implementation of VgskOnlineClient. create logs its arguments, gets an
 * OkHttpClient from createClient, then sets the base URL, main-thread callback delivery and Gson
 * conversion before generating the interface. The isDebug flag is used only by createClient, where
 * it chooses between logging full request and response bodies and logging nothing.
 */
package sk.cyvilia.vgsk_online.apiclient

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import sk.cyvilia.vgsk_online.log

object VgskOnlineClientFactory {
    private const val TAG: String = "VgskOnlineClientFactory"

    /**
     * One Gson instance with default settings, shared by every client that create builds.
     */
    private val JSON_CONVERTER: Gson = GsonBuilder()
        .create()

    fun create(endpoint: String, isDebug: Boolean): VgskOnlineClient {
        log(
            Log.DEBUG,
            TAG,
            "create: endpoint=$endpoint, isDebug=$isDebug")

        val client: OkHttpClient = createClient(isDebug)
        // The interface paths such as "api/verify" are relative, so they resolve against endpoint,
        // which Retrofit requires to end in a slash.
        return Retrofit.Builder()
            .baseUrl(endpoint)
            .client(client)
            // Callbacks run on the main thread, as Retrofit does on Android by itself
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create(JSON_CONVERTER))
            .build()
            .create(VgskOnlineClient::class.java)
    }

    private fun createClient(isDebug: Boolean): OkHttpClient {
        val loggingLevel: HttpLoggingInterceptor.Level =
            if (isDebug) {
                // BODY logs headers and bodies, including the access code and tokens sent.
                HttpLoggingInterceptor.Level.BODY
            } else {
                HttpLoggingInterceptor.Level.NONE
            }

        return OkHttpClient.Builder().apply {
            // A connection not made within 5 seconds, or a read stalled for 30, fails the Call.
            connectTimeout(5  , TimeUnit.SECONDS)
            readTimeout   (30 , TimeUnit.SECONDS)
            addInterceptor(HttpLoggingInterceptor().apply {
                level = loggingLevel
            })
        }.build()
    }
}
