/*
 * Register reply reporting success together with the platform and token.
 */
package sk.cyvilia.vgsk_online.apiclient.model

import java.io.Serializable

data class RegisterResponse(
    val success: Boolean,
    val platform: String,
    val token: String
) : Serializable
