/*
 * Publishes a RetryUrl config of host and count rows on a local cloud config service and points
 * the dynamic area host property at it. It then builds a HeyCenter for that product id and polls
 * until the retry logic has loaded the rows. The expected counts are 2 for the row set to 5, 1 for
 * the row set to 1, and 0 for an unlisted host.
 */
package com.heytap.okhttp.extension.retry

import com.heytap.httpdns.env.ApiEnv
import com.heytap.nearx.cloudconfig.DynamicAreaHost
import com.heytap.okhttp.extension.HeyCenterHelper
import com.heytap.okhttp.extension.HeyConfig
import localservice.CloudConfigService
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class RetryLogicTest {

    @Test
    fun retryCountComesFromTheRetryConfigClampedToTwo() {
        val service = CloudConfigService()
        service.publishConfig("2024", "RetryUrl", 1, listOf(listOf("api.share.test", "5"), listOf("up.share.test", "1")))
        // This is a JVM-wide system property. It is cleared at the end so later tests in the same
        // JVM do not reach this service.
        System.setProperty(DynamicAreaHost.HOST_PROPERTY, service.baseUrl)
        val pool = Executors.newSingleThreadExecutor()
        val config = HeyConfig.Builder().setEnv(ApiEnv.DEV).setCloudConfig("2024", "CN").setThreadPool(pool)
            .build(RuntimeEnvironment.getApplication())
        val heyCenter = HeyCenterHelper.build(OkHttpClient.Builder(), config)!!
        pool.submit {}.get()
        val retryLogic = heyCenter.getComponent(RetryLogic::class.java)!!

        val deadline = System.currentTimeMillis() + 10_000
        // isRetry gives 0 until the config arrives, so the loop checks every 20 ms for up to 10 s.
        // On timeout the assertion below reports the failure.
        while (retryLogic.isRetry("api.share.test") == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertEquals(2, retryLogic.isRetry("api.share.test"))
        assertEquals(1, retryLogic.isRetry("up.share.test"))
        assertEquals(0, retryLogic.isRetry("other.share.test"))

        System.clearProperty(DynamicAreaHost.HOST_PROPERTY)
        service.close()
    }
}
