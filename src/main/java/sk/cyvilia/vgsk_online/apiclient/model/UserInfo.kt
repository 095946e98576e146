/*
 * Owner contact and address details carried by a DeviceInfo; any field may be null.
 */
package sk.cyvilia.vgsk_online.apiclient.model

import java.io.Serializable

data class UserInfo(
    val firstName: String?,
    val lastName: String?,
    val street: String?,
    val houseNumber: String?,
    val zip: String?,
    val city: String?,
    val phone: String?,
    val email: String?
) : Serializable
