// Stands in for the event-tracking upload service: it keeps every upload it receives (the JSON
// body of each POST) and answers 200.
package localservice

import java.util.concurrent.CopyOnWriteArrayList

class TrackUploadService : LocalHttpService() {
    val uploads: MutableList<String> = CopyOnWriteArrayList()

    /** The address uploads are POSTed to. */
    val uploadUrl: String
        get() = "$baseUrl/v1/upload"

    override fun handle(method: String, path: String, query: Map<String, String>, body: ByteArray): Pair<Int, ByteArray> {
        if (method != "POST" || path != "/v1/upload") return 404 to ByteArray(0)
        uploads.add(body.toString(Charsets.UTF_8))
        return 200 to ByteArray(0)
    }
}
