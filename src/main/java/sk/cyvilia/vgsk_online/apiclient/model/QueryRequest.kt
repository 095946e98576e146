/*
 * Request body listing the serial numbers whose device information query asks for.
 */
package sk.cyvilia.vgsk_online.apiclient.model

import java.io.Serializable

data class QueryRequest(
    val serialNumbers: Collection<String>
) : Serializable
