/*
 * Builds an OkHttp client through HeyCenterHelper with HTTP DNS on in the development environment,
 * and checks three kinds of host. One host only the local HTTP DNS service knows. For another the
 * service has no address, so the system resolver is used. A third has both an IPv6 and an IPv4
 * answer. Both calls go to one MockWebServer on the loopback address, which has two ok responses
 * queued, one per call.
 */
package com.heytap.okhttp.extension

import android.content.Context
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.HeaderField
import com.heytap.httpdns.env.HttpDnsConfig
import localservice.HttpDnsService
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class HeyCenterHelperTest {

    @Test
    fun clientResolvesThroughHttpDnsAndFallsBackToTheSystemResolver() {
        val app = RuntimeEnvironment.getApplication()
        val loopback = InetAddress.getLoopbackAddress()
        // Port 0 takes any free port. The URLs below name web.port, so only the host part decides
        // how the address is found.
        val web = MockWebServer().apply { start(loopback, 0) }
        repeat(2) { web.enqueue(MockResponse().setBody("ok")) }
        val dns = HttpDnsService().apply {
            setAddresses("api.share.test", listOf(loopback.hostAddress))
            setAddresses("dual.share.test", listOf("::1", loopback.hostAddress))
        }
        // The development HTTP DNS service is found at the port stored under httpdns_debug_port.
        app.getSharedPreferences("pref_net_okhttp_v2", Context.MODE_PRIVATE).edit()
            .putInt(HeaderField.HTTP_DNS_SERVER_PORT_DEBUG, dns.port).commit()
        val pool = Executors.newSingleThreadExecutor()
        val builder = OkHttpClient.Builder()
        val config = HeyConfig.Builder()
            .setEnv(ApiEnv.DEV)
            .setHttpDns(HttpDnsConfig(enableHttpDns = true, innerWhiteList = listOf("api.share.test", "dual.share.test", "localhost")))
            .setThreadPool(pool)
            .build(app)
        HeyCenterHelper.build(builder, config)
        // The pool has one thread, so waiting on an empty task returns only after any setup build
        // queued before it has run. The client is built after that.
        pool.submit {}.get()
        val client = builder.build()

        // Only the HTTP DNS service knows this host.
        val viaHttpDns = client.newCall(Request.Builder().url("http://api.share.test:${web.port}/a").build()).execute()
        assertEquals("ok", viaHttpDns.body()!!.string())
        // The service has no address for this one, so the system resolver answers.
        val viaSystem = client.newCall(Request.Builder().url("http://localhost:${web.port}/b").build()).execute()
        assertEquals("ok", viaSystem.body()!!.string())
        // Both answers of the service are used, the IPv6 one too.
        assertEquals(setOf(InetAddress.getByName("::1"), loopback), client.dns().lookup("dual.share.test").toSet())

        dns.close()
        web.shutdown()
    }
}
