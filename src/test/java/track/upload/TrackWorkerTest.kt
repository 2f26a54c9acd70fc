/*
 * Sends one event through a TrackWorker and checks that a local TrackUploadService receives it
 * with its id and properties. The service's URL goes into a system property before the worker and
 * its TrackUploadManager, both given id 42, are created. After postData the test polls for up to
 * ten seconds, then reads the first entry of the uploaded events array.
 */
package track.upload

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.upload.TrackUploadManager
import localservice.TrackUploadService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackWorkerTest {

    @Test
    fun queuedEventIsUploaded() {
        val service = TrackUploadService()
        System.setProperty(TrackUploadManager.URL_PROPERTY, service.uploadUrl)
        val worker = TrackWorker(42L, TrackUploadManager(RuntimeEnvironment.getApplication(), 42L))

        worker.sendTrack(TrackBean("share", "start", "{\"role\":\"sender\"}"))
        worker.postData(DataType.BIZ.value())

        val deadline = System.currentTimeMillis() + 10_000
        while (service.uploads.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        // single() fails the test if no upload arrived in time or if more than one did; the
        // event's properties come back as a nested object.
        val event = JSONObject(service.uploads.single()).getJSONArray("events").getJSONObject(0)
        assertEquals("start", event.getString("eventId"))
        assertEquals("sender", event.getJSONObject("properties").getString("role"))

        System.clearProperty(TrackUploadManager.URL_PROPERTY)
        service.close()
    }
}
