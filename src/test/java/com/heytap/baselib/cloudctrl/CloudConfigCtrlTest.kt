/*
 * Publishes one module of config type 2 on a local cloud config service and builds CloudConfigCtrl
 * against that service's update URL for the same product id. It then waits up to ten seconds for
 * module 1001's file to reach a subscriber. The file must hold the published bytes and also appear
 * in the control's list of stored files.
 */
package com.heytap.baselib.cloudctrl

import localservice.CloudConfigService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CloudConfigCtrlTest {

    @Test
    fun fileConfigIsFetchedStoredAndHandedToItsObserver() {
        val service = CloudConfigService()
        service.publishModule(productId = 7, moduleId = 1001, version = 3, configType = 2, data = "hide_banner=0".toByteArray())
        val ctrl = CloudConfigCtrl.Builder()
            .productId(7)
            .apiEnv(Env.TEST)
            .configUpdateUrl(service.checkUpdateUrl)
            .build(RuntimeEnvironment.getApplication())

        // With capacity one, only the first delivered file is kept; offer drops later ones instead
        // of blocking the subscriber's thread.
        val received = ArrayBlockingQueue<File>(1)
        ctrl.fileService().observeFile(1001).subscribe { received.offer(it) }

        val file = received.poll(10, TimeUnit.SECONDS)!!
        assertEquals("hide_banner=0", file.readText())
        assertTrue(ctrl.fileService().listFiles().contains(file))
        service.close()
    }
}
