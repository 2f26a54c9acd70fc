/*
 * A write-only Gson adapter that writes Int, Long, String and Map values as JSON strings of their
 * toString() text. For example, 42 is written as "42" and a map becomes a string such as "{a=1}".
 */
package com.oplus.sharescreen.data.request.converter

import com.coloros.sharescreen.common.utils.LogUtil
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

public class ToStringTypeAdapter<T : Any> : TypeAdapter<T?>() {
    companion object {
        private const val TAG = "GosnTypeAdapter"
    }
    override fun write(out: JsonWriter, value: T?) {
        if (value == null) {
            LogUtil.info(TAG, "GosnTypeAdapter value is null")
            out.nullValue()
        } else if (value is Int || value is Long || value is String || value is Map<*, *>) {
            // 转化为JSON的String类型值
            out.value(value.toString())
        } else {
            // Other types write nothing and only log a warning.
            LogUtil.warning(TAG, "GosnTypeAdapter value unsupport type")
        }
    }

    override fun read(inParm: JsonReader): T? {
        // Reading always returns null, whatever the JSON holds.
        return null
    }

}
