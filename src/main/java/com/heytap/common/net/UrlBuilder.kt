/*
 * Collects query parameters in insertion order and appends them to a base URL through Android's
 * Uri builder.
 */
package com.heytap.common.net

import android.net.Uri

/** Appends query parameters to a URL. */
class UrlBuilder(private val url: String) {
    private val params = LinkedHashMap<String, String>()

    /**
     * A repeated key keeps its first position but takes the latest value.
     */
    fun addParam(params: Map<String, String>): UrlBuilder {
        this.params.putAll(params)
        return this
    }

    fun build(): String {
        if (params.isEmpty()) return url
        val builder = Uri.parse(url).buildUpon()
        params.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build().toString()
    }
}
