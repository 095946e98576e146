/*
 * Query reply mapping each key to a DeviceInfo; empty when constructed without arguments.
 */
package sk.cyvilia.vgsk_online.apiclient.model

import java.io.Serializable

data class QueryResponse(
    val results: Map<String, DeviceInfo> = emptyMap()
) : Serializable
