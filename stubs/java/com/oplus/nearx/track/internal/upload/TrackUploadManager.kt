// Stands in for the uploader of the vendor's event-tracking SDK. Events wait in a database on this
// device (one per app id) until an upload POSTs those of one data type as JSON
// ({"appId":..,"uploadType":..,"dataType":..,"events":[{"eventGroup":..,"eventId":..,
// "properties":{..},"eventTime":..}]}) to the upload service, whose address comes from the system
// property nearx.track.upload.url; the events the service accepted (2xx) are removed.
package com.oplus.nearx.track.internal.upload

import android.content.Context
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.utils.TrackContextHolder
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

open class TrackUploadManager(context: Context, private val appId: Long) {

    private val database = TapDatabase(context, DbConfig("track_$appId.db", 1, arrayOf(TrackBean::class.java)))
    private val client by lazy { OkHttpClient() }

    @Synchronized
    open fun addTrackBean(trackBean: TrackBean) {
        database.insert(listOf(trackBean), ITapDatabase.InsertType.TYPE_INSERT_ABORT_ON_CONFLICT)
    }

    /** Uploads every waiting event. */
    open fun flush() {
        queued(null).map { it.dataType }.distinct().forEach { upload(UploadType.TIMING.value(), it) }
    }

    /** Uploads the waiting events of [dataType]; false when the service did not take them. */
    @Synchronized
    open fun upload(uploadType: Int, dataType: Int): Boolean {
        val events = queued(dataType)
        if (events.isEmpty()) return true
        val url = System.getProperty(URL_PROPERTY) ?: DEFAULT_URL
        val body = JSONObject()
            .put("appId", appId)
            .put("uploadType", uploadType)
            .put("dataType", dataType)
            .put("events", JSONArray(events.map { event ->
                JSONObject()
                    .put("eventGroup", event.eventGroup)
                    .put("eventId", event.eventId)
                    .put("properties", JSONObject(event.properties))
                    .put("eventTime", event.eventTime)
            }))
        return try {
            val request = Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                .build()
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    database.delete("dataType = ?", arrayOf(dataType.toString()), TrackBean::class.java)
                }
                response.isSuccessful
            }
        } catch (e: Exception) {
            TrackContextHolder.getLogger().w("TrackUploadManager", "upload of app $appId failed", e)
            false
        }
    }

    private fun queued(dataType: Int?): List<TrackBean> = database.query(
        if (dataType == null) QueryParam() else QueryParam(whereClause = "dataType = ?", whereArgs = arrayOf(dataType.toString())),
        TrackBean::class.java
    ).orEmpty()

    companion object {
        const val URL_PROPERTY = "nearx.track.upload.url"
        const val DEFAULT_URL = "https://track.assistance.example/v1/upload"
    }
}
