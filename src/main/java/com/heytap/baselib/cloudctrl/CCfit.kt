package com.heytap.baselib.cloudctrl

import com.heytap.baselib.cloudctrl.observable.Observable

/** What apps use of a cloud-config controller: config services and updates. */
interface CCfit {
    /** Runs [action] once the local configs are ready. */
    fun addOnInitialized(action: () -> Unit)

    /** Asks the service for newer configs; false when asked too recently. */
    fun checkUpdate(): Boolean

    /** An implementation of the config service interface [service]. */
    fun <T> create(service: Class<T>): T

    /** Gives the service implementation once its module's config is ready. */
    fun <T> load(service: Class<T>): Observable<T>

    fun hasInited(): Boolean
}
