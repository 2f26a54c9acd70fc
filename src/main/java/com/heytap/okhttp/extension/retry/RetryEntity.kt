/*
 * Holds one row of retry settings: a URL string and its retry count, both as text.
 */
package com.heytap.okhttp.extension.retry

import com.heytap.annotation.Keep
import com.heytap.nearx.cloudconfig.anotation.FieldIndex

@Keep
data class RetryEntity(
    @FieldIndex(index = 1)
    val retryUrl: String = "",
    @FieldIndex(index = 2)
    val retryCount: String = "",
)
