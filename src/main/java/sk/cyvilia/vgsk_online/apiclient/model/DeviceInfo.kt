/*
 * Device record whose serial arrives as JSON "sn"; the other fields are nullable.
 */
package sk.cyvilia.vgsk_online.apiclient.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DeviceInfo(
    @SerializedName("sn")
    val code: String,
    val item: String?,
    val brand: String?,
    val user: UserInfo?
) : Serializable
