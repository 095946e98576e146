/*
 * Verify reply whose id is null when constructed without arguments.
 */
package sk.cyvilia.vgsk_online.apiclient.model

data class VerifyResponse(
    val id: String? = null
)
