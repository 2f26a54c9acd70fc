/*
 * Parses a response body into T with the Gson adapter, reading characters from the body's
 * charStream.
 */
package com.oplus.sharescreen.data.request.converter

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonToken
import okhttp3.ResponseBody
import retrofit2.Converter
import java.io.IOException

/**
 * <P>desc： Gson 自定义解析器，根据TypeAdapter自适应解析 </P>
 */
class GsonResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
    Converter<ResponseBody, T> {
    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        // use closes the body whether parsing returns or throws.
        value.use {
            val jsonReader = gson.newJsonReader(it.charStream());
            val result = adapter.read(jsonReader)
            // Any content left after the first JSON value, such as a second object, raises
            // JsonIOException instead of being ignored.
            if(jsonReader.peek() != JsonToken.END_DOCUMENT){
                throw JsonIOException("JSON document was not fully consumed.")
            }
            return result
        }
    }


}
