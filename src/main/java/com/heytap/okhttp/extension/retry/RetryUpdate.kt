package com.heytap.okhttp.extension.retry

import com.heytap.nearx.cloudconfig.observable.Observable

/** The cloud config of hosts whose failed connections are retried, and how often. */
interface RetryUpdate {
    fun getUrlOb(): Observable<List<RetryEntity>>
}
