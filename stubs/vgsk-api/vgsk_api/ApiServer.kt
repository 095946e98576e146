// Stand-in for the VGSK web API: a small HTTP server on this machine's loopback that answers
// api/verify, api/query and api/subscribe from its own data file, data.json beside it.
// Start it with `mvn -q exec:exec@api [-Dapi.port=8080]`.
package vgsk_api

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

class ApiServer(port: Int) {

    private class Data(val accessCodes: Map<String, String>, val devices: List<JsonObject>)

    private val gson = Gson()
    private val data: Data = javaClass.getResourceAsStream("data.json")!!.reader().use { gson.fromJson(it, Data::class.java) }
    private val devices = data.devices.associateBy { it["sn"].asString }

    /** The push token registered for each user id */
    val subscriptions = ConcurrentHashMap<String, String>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/api/verify") { answer(it, verify(formFields(it)["accessCode"])) }
        createContext("/api/query") { answer(it, query(gson.fromJson(body(it), JsonObject::class.java))) }
        createContext("/api/subscribe") { answer(it, subscribe(gson.fromJson(body(it), JsonObject::class.java))) }
        start()
    }

    val port: Int get() = server.address.port

    fun stop() = server.stop(0)

    /** The user id of a known access code; null (403) for another */
    private fun verify(accessCode: String?): Any? = data.accessCodes[accessCode]?.let { mapOf("id" to it) }

    /** The details of the requested serial numbers that are known */
    private fun query(request: JsonObject): Any {
        val serialNumbers = request.getAsJsonArray("serialNumbers").map { it.asString }
        return mapOf("results" to serialNumbers.mapNotNull { sn -> devices[sn]?.let { sn to it } }.toMap())
    }

    /** Keeps the token of a known user id */
    private fun subscribe(request: JsonObject): Any {
        val clientId = request["client_id"].asString
        val token = request["token"].asString
        val success = clientId in data.accessCodes.values && token.isNotBlank()
        if (success) subscriptions[clientId] = token
        return mapOf("success" to success, "platform" to request["platform"].asString, "token" to token)
    }

    private fun body(exchange: HttpExchange) = exchange.requestBody.reader().readText()

    private fun formFields(exchange: HttpExchange): Map<String, String> = body(exchange).split('&')
        .filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun answer(exchange: HttpExchange, response: Any?) {
        exchange.use {
            if (response == null) {
                it.sendResponseHeaders(403, -1)
            } else {
                val bytes = gson.toJson(response).toByteArray()
                it.responseHeaders.add("Content-Type", "application/json")
                it.sendResponseHeaders(200, bytes.size.toLong())
                it.responseBody.write(bytes)
            }
        }
    }
}

fun main(args: Array<String>) {
    val server = ApiServer(args.firstOrNull()?.toInt() ?: 8080)
    println("VGSK API stand-in listening on http://127.0.0.1:${server.port}/")
}
