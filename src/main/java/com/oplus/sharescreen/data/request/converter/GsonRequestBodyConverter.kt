/*
 * Turns a Retrofit request value into an OkHttp RequestBody. A String is encoded directly as its
 * own bytes, while any other value is written through the Gson adapter as UTF-8 into an in-memory
 * okio Buffer and wrapped as a ByteString body. Both paths label the body with the shared JSON
 * media type. The two private body classes report a fixed length and write their bytes unchanged.
 */
package com.oplus.sharescreen.data.request.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonWriter
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.internal.Util.checkOffsetAndCount
import okio.Buffer
import okio.BufferedSink
import okio.ByteString
import retrofit2.Converter
import java.io.OutputStreamWriter
import java.nio.charset.Charset

class GsonRequestBodyConverter<T : Any>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
    Converter<T, RequestBody> {
    companion object {
        private var mediaType: MediaType? = MediaType.get("application/json; charset=UTF-8")
        private val utf8Charset: Charset = Charset.forName("UTF-8") ;
    }
    override fun convert(value: T): RequestBody {
        // Strings skip the adapter, so the value abc is sent as the three bytes abc rather than as
        // a quoted JSON string.
        return when (value) {
            is String -> {
                value.stringToBody(mediaType)
            }
            else -> {
                val buffer = Buffer()
                val writer = OutputStreamWriter(buffer.outputStream(), Companion.utf8Charset)
                val jsonWriter: JsonWriter = gson.newJsonWriter(writer)
                adapter.write(jsonWriter, value)
                // 刷新jsonWriter
                jsonWriter.close()
                buffer.readByteString().byteStringToBody(mediaType)
            }
        }
    }

    private fun String.stringToBody(contentType: MediaType? = null): RequestBody {
        var mediaTempType = contentType
        var charset: Charset = Charsets.UTF_8
        // If the media type names no charset, a utf-8 charset parameter is appended and UTF-8 is
        // used. A null media type also encodes as UTF-8 and stays null.
        if (mediaTempType != null) {
            val parseCharset = mediaTempType.charset()
            if (parseCharset == null) {
                // 默认采用UTF-8
                mediaTempType = MediaType.get("$mediaTempType; charset=utf-8")
            } else {
                // 使用定义的charset
                charset = parseCharset
            }
        }
        val bytes: ByteArray = this.toByteArray(charset)
        return bytes.bytesToBody(mediaTempType, 0, bytes.size)
    }

    private fun ByteArray.bytesToBody(contentType: MediaType?, offset: Int, byteCount: Int): RequestBody {
        // This throws if offset and byteCount fall outside the array. stringToBody passes 0 and
        // the full size, so it passes there.
        checkOffsetAndCount(this.size.toLong(), offset.toLong(), byteCount.toLong())
        return ByteArrayRequestBody(contentType, byteCount, this, offset)
    }

    private fun ByteString.byteStringToBody(contentType: MediaType?): RequestBody {
        return ByteStringRequestBody(contentType , this)
    }

    private class ByteArrayRequestBody(private val mediaType: MediaType?, private val byteCount: Int,
                                       private val bytes: ByteArray, private val offset: Int) :
        RequestBody() {
        override fun contentType(): MediaType? {
            return mediaType
        }

        override fun contentLength(): Long {
            return byteCount.toLong()
        }

        override fun writeTo(sink: BufferedSink) {
            sink.write(bytes, offset, byteCount)
        }
    }

    private class ByteStringRequestBody(private val mediaType: MediaType?, private val byteString: ByteString) :
        RequestBody() {
        override fun contentType(): MediaType? {
            return mediaType
        }

        override fun contentLength(): Long {
            return byteString.size.toLong()
        }

        override fun writeTo(sink: BufferedSink) {
            sink.write(byteString)
        }
    }

}
