package sk.cyvilia.vgsk_online

import org.junit.rules.ExternalResource
import vgsk_api.ApiServer

/**
 * Runs the VGSK API stand-in on a free loopback port and points the app's endpoint setting at it.
 * The test class must create the app lazily (@LazyApplication), after the setting is made.
 */
class ApiStandIn : ExternalResource() {
    lateinit var server: ApiServer

    override fun before() {
        server = ApiServer(0)
        System.setProperty("vgsk.api.endpoint", "http://127.0.0.1:${server.port}/")
    }

    override fun after() {
        server.stop()
    }
}
