/*
 * Register body; Gson also sends platform, fixed at "gcm", which equals, copy and toString ignore.
 */
package sk.cyvilia.vgsk_online.apiclient.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RegisterRequest(
    @SerializedName("client_id")
    val clientId: String,
    val token: String
) : Serializable {
    val platform: String = "gcm"
}
