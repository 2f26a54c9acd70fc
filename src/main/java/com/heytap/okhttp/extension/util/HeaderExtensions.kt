@file:JvmName("HeaderExtFunc")

package com.heytap.okhttp.extension.util

import okhttp3.Headers

fun Map<String, String>.toHeaders(): Headers = Headers.of(this)

/** The last value of each header name. */
fun Headers.toMap(): Map<String, String> = names().associateWith { get(it) ?: "" }
